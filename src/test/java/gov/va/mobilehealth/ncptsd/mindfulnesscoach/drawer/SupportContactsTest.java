/*
 * Tests the support contacts page against a fake Contacts provider, DeviceContacts, which returns
 * one person for contact id 7. The first test adds a contact through the confirmation dialog and
 * an ACTION_PICK result, then checks AppDatabase and the RecyclerView, and deletes the contact
 * with a long press. The second test builds Act_start itself and opens the page from the drawer,
 * checking that the pick request carries parent_activity.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities.Act_start;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.start.AndroidHost;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;

/** J18: a support contact picked from Contacts is stored and listed, and deleted on a long press. */
@RunWith(RobolectricTestRunner.class)
public class SupportContactsTest {

    /** The device's Contacts, as the host holds them: one person. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Returning true lets the provider be registered and queried.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort order, and returns _ID and DISPLAY_NAME
         * columns with one row only when the URI's id is 7; any other id gives an empty cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (ContentUris.parseId(uri) == 7) c.addRow(new Object[]{"7", "Alex Rivera"});
            return c;
        }
        /**
         * The test only queries, so the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickAContactThenDeleteIt() {
        // Registered under ContactsContract.AUTHORITY, so resolver queries on contact URIs reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Both contact permissions are granted on the application before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Act_start act = DrawerHome.open(R.id.start_drawer_layout_get_support);

        act.findViewById(R.id.get_support_btn_add_contact).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is started for a result, so it is read with getNextStartedActivityForResult
        // and answered with receiveResult.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in id 7, which matches the one row DeviceContacts has, so the
        // stored name is Alex Rivera.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        shadowOf(Looper.getMainLooper()).idle();

        AppDatabase db = new AppDatabase(act);
        assertEquals(1, db.getAllContacts().size());
        assertEquals("Alex Rivera", db.getAllContacts().get(0).getName());
        RecyclerView list = act.findViewById(R.id.get_support_rview);
        // The RecyclerView has no child views until it is measured and laid out; 1080 × 1920 gives
        // room for both items.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // One stored contact gives two items: the contact sits at position 1, so position 0 holds
        // another item.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(1).findViewById(R.id.item_contact_txt_name);
        assertEquals("Alex Rivera", name.getText().toString());

        // A long press asks, and yes deletes it.
        list.getChildAt(1).findViewById(R.id.item_contact_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllContacts().size());
        // After the delete the adapter holds one item, the one that is not a contact.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void addingAContactRightAfterThePageOpensAsksForOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AndroidHost.serveBoundServices();
        Act_start act = Robolectric.buildActivity(Act_start.class).setup().get();
        // Runs the main looper ahead by one second, so work Act_start delays at startup is done
        // before the drawer row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.start_drawer_layout_get_support).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        act.findViewById(R.id.get_support_btn_add_contact).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // parent_activity carries the get_support_now string, the name of the page the pick came
        // from.
        assertEquals(act.getString(R.string.get_support_now), pick.getStringExtra("parent_activity"));
    }
}
