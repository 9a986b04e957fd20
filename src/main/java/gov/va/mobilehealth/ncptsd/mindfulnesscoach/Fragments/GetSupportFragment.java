/*
 * Keeps a user-managed list of support contacts in AppDatabase and shows it in a vertical
 * RecyclerView. onCreateView creates the database helper, loads every stored contact into the
 * shared contacts list and builds the adapter through updateUI, so it must run before any other
 * callback here. The add button checks contacts permission and then opens showContactsDialog,
 * whose two choices launch the contacts app for a result. onActivityResult turns that result into
 * a stored Contact and reloads the list. showReallyDeleteContact confirms a removal, then deletes
 * from both the database and the in-memory list.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers.SupportContactsAdapter;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import valrodor.Components.PageTrackingFragment;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import model.Contact;

/**
 * This page allows the user to keep a list of support contacts, picked from the
 * device contacts or newly created.
 */

public class GetSupportFragment extends PageTrackingFragment implements View.OnClickListener {

	/**
	 * Its adapter is replaced on every updateUI call; the delete path reads the current one
	 * through getAdapter().
	 */
	private RecyclerView rView;
	private Button btn_add_contact;

	/**
	 * Request codes tell the pick and create results apart in onActivityResult, and the permission
	 * result apart in onRequestPermissionsResult.
	 */
	private static final int PICK_CONTACT = 77;
	private static final int CREATE_CONTACT = 78;
	private static final int REQ_PERMISSION_CONTACTS = 80;
	/**
	 * Created in onCreateView; the add and delete handlers depend on it being set.
	 */
	private AppDatabase dbHelper;
	/**
	 * In-memory copy of the stored contacts handed to the adapter: replaced after an add, edited
	 * in place after a delete.
	 */
	private ArrayList<Contact> contacts;
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picking and creating both return a contact URI, so they share one path; cancelled or
		// failed results are ignored.
		if ((requestCode == PICK_CONTACT || requestCode == CREATE_CONTACT) &&
				resultCode == Activity.RESULT_OK) {
			// Get the URI and query the content provider for the contact
			Uri contactUri = data.getData();
			// A null projection returns all columns, so both _ID and DISPLAY_NAME can be read from
			// the row.
			Cursor cursor = getActivity().getContentResolver()
					.query(contactUri, null, null, null, null);

			// If the cursor has a row, read the contact's id and name
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				Contact contact = new Contact(id, name);
				dbHelper.addContact(contact);
				// Reloading from the database, rather than appending, keeps the list matching
				// exactly what was stored.
				contacts = dbHelper.getAllContacts();
				rView.announceForAccessibility(getString(R.string.added_new_contact));
				updateUI();
			}
			// Runs whether or not a row was found.
			cursor.close();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == btn_add_contact.getId()) {
			// Only WRITE_CONTACTS is checked, but both read and write are requested together when
			// it is missing.
			int permission = ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_CONTACTS);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				// The fragment's own requestPermissions routes the answer to this fragment's
				// onRequestPermissionsResult.
				requestPermissions(new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission
						.WRITE_CONTACTS}, REQ_PERMISSION_CONTACTS);
			} else {
				showContactsDialog();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_get_support, container, false);
		rView = view.findViewById(R.id.get_support_rview);
		btn_add_contact = view.findViewById(R.id.get_support_btn_add_contact);
		btn_add_contact.setOnClickListener(this);

		dbHelper = new AppDatabase(getActivity());
		LinearLayoutManager lm = new LinearLayoutManager(getActivity());
		lm.setOrientation(RecyclerView.VERTICAL);
		rView.setLayoutManager(lm);
		rView.setHasFixedSize(true);

		contacts = dbHelper.getAllContacts();
		updateUI();

		return view;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, which is READ_CONTACTS given the order requested
		// in onClick.
		switch (requestCode) {
			case REQ_PERMISSION_CONTACTS:
				// Only continue if the contacts permission was granted
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					showContactsDialog();
				}
		}
	}

	public void showContactsDialog() {

		AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(), getString(R.string.add_a_contact));

		builder
		.setPositiveButton(R.string.pick_from_contact_list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pick an existing contact
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// Started from the fragment so the result comes back to this fragment's
				// onActivityResult under PICK_CONTACT.
				startActivityForResult(intent, PICK_CONTACT);
				dialog.dismiss();
			}
		})
		.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.create_new_contact, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				// Asks the contacts editor to close once the new contact is saved, so control
				// returns here with the result.
				intent.putExtra("finishActivityOnSaveCompleted", true);
				startActivityForResult(intent, CREATE_CONTACT);
				dialog.dismiss();
			}

		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void showReallyDeleteContact(final String id) {
		AlertDialog.Builder builder = AppUtils.getAlertDialogBuilder(getActivity(),
				getString(R.string.really_delete_contact));
		builder
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the database row, then only the first list entry with the same id; the
				// break stops after one match.
				dbHelper.deleteContact(id);
				for (int i = 0; i < contacts.size(); i++) {
					if (contacts.get(i).getId().equals(id)) {
						contacts.remove(i);
						break;
					}
				}
				rView.announceForAccessibility(getString(R.string.contact_removed));
				// Refreshes the existing adapter instead of rebuilding it with updateUI.
				rView.getAdapter().notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Builds a new adapter each call, passing this fragment and the current contacts list.
	 */
	public void updateUI() {
		SupportContactsAdapter scAdapter = new SupportContactsAdapter(getActivity(), this, contacts);
		rView.setAdapter(scAdapter);
	}

}
