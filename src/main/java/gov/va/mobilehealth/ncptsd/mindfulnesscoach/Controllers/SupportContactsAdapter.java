/*
 * Builds the get-support list: a fixed header of crisis and hotline buttons at position 0,
 * followed by one row per personal Contact. Position 0 is always the header, and every later
 * position p shows items.get(p - 1). Contact rows open the system contact record on tap and ask
 * GetSupportFragment to confirm deletion on long press. Header buttons open the dialer, a
 * messaging app or the browser, with fallbacks when no app can take the request. The header also
 * shows a prompt to add contacts while the list is empty.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Fragments.GetSupportFragment;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import model.Contact;

import java.util.ArrayList;

public class SupportContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder. The header type
     * only ever fills position 0.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    private ArrayList<Contact> items;
    private Activity activity;
    private GetSupportFragment frag;

    public SupportContactsAdapter(Activity activity, GetSupportFragment frag, ArrayList<Contact> items) {
        this.activity = activity;
        this.frag = frag;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the header. Two contacts give a count of 3, and an empty
        // list still shows the header.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This test must agree with the minus-one offset in onBindViewHolder, or rows would shift
        // against their contacts.
        if (position == 0) {//header
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This branches on the holder class rather than the position, so it relies on
        // onCreateViewHolder having built the class that matches getItemViewType.
        if (holder instanceof ContactViewHolder) {
            ContactViewHolder contact_holder = (ContactViewHolder) holder;
            // With two contacts, positions 1 and 2 read indices 0 and 1.
            final Contact contact = items.get(position-1);// the header took position 0
            contact_holder.txt_name.setText(contact.getName());
            // The spoken label adds the long-press hint because deleting a contact is possible
            // only through the long press below.
            AppUtils.setTalkbackAddingButton(activity, contact_holder.layout,
                    contact.getName()+" "+ activity.getString(R.string.long_press_to_delete));
            contact_holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The contact record is addressed by appending Contact.getId() to the contacts
                    // content URI, so the id is used as a contacts-provider row id.
                    intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact.getId())));
                    activity.startActivity(intent);
                }
            });
            contact_holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Deletion goes through the fragment's confirmation. Returning true consumes
                    // the long press, so the tap handler above does not also fire.
                    frag.showReallyDeleteContact(contact.getId());
                    return true;
                }
            });
        } else if (holder instanceof SupportHeaderViewHolder) {
            final SupportHeaderViewHolder hdItem = (SupportHeaderViewHolder) holder;
            // Header listeners are replaced on each bind. Each one logs the button's visible text
            // as the analytics event before it acts.
            hdItem.btn_911.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_911.getText().toString());
                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still places the call, and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","911", null));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "911");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                        }
                    }
                }
            });

            hdItem.btn_suicide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_suicide.getText().toString());
                        // This button uses the same dial, save-contact, error-dialog chain as the
                        // one above, with its own number.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","988", null));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "988");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                        }
                    }
                }
            });

            hdItem.btn_veterans_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_veterans_text.getText().toString());
                        // The "sms" scheme with ACTION_VIEW opens a messaging app addressed to the
                        // number. Its fallback chain matches the call buttons.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "838255", null));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "838255");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                        }
                    }
                }
            });

            hdItem.btn_veterans_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_veterans_chat.getText().toString());
                        // This button opens a web page, so its only fallback is the error dialog.
                        // There is no number to save as a contact.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.veteranscrisisline.net/"));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                    }
                }
            });

            hdItem.btn_domestic_violence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_domestic_violence.getText().toString());
                        // This button uses the same dial, save-contact, error-dialog chain as the
                        // other call buttons.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","1-800-799-7233", null));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "1-800-799-7233");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                        }
                    }
                }
            });

            hdItem.btn_sexual_assault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsTracker.trackEvent(hdItem.btn_sexual_assault.getText().toString());
                        // This button also uses the dial, save-contact, error-dialog chain, with
                        // its own number.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel","1-800-656-4673", null));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, "1-800-656-4673");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            AppUtils.showAlertDialogForError(activity, activity.getString(R.string.no_app_to_handle_content));
                        }
                    }
                }
            });

            // The add-contacts prompt shows only while there are no contacts. Because it is set
            // while the header is bound, the header must be rebound after the contact list changes
            // for the prompt to update.
            if (items == null) {
                hdItem.txt_add_personal_contacts.setVisibility(View.VISIBLE);
            } else {
                if (items.isEmpty())
                    hdItem.txt_add_personal_contacts.setVisibility(View.VISIBLE);
                else
                    hdItem.txt_add_personal_contacts.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns these two types, so the final null return is not reached.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
            return new ContactViewHolder(view);
        } else if (viewType == TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_get_support, parent, false);
            return new SupportHeaderViewHolder(view);
        }
        return null;
    }

    /**
     * Row for one personal contact. The layout takes the taps and carries the spoken label, and
     * the text view shows the name.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_name;
        protected LinearLayout layout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_contact_layout);
            txt_name = itemView.findViewById(R.id.item_contact_txt_name);
        }
    }

    /**
     * Holds the header's six action buttons and the empty-list prompt, all looked up once when the
     * header view is inflated.
     */
    public static class SupportHeaderViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_add_personal_contacts;
        protected Button btn_911;
        protected Button btn_suicide;
        protected Button btn_veterans_text;
        protected Button btn_veterans_chat;
        protected Button btn_domestic_violence;
        protected Button btn_sexual_assault;

        public SupportHeaderViewHolder(View itemView) {
            super(itemView);
            txt_add_personal_contacts = itemView.findViewById(R.id.h_get_support_txt_add_contacts);
            btn_911 = itemView.findViewById(R.id.h_get_support_btn_call_911);
            btn_suicide= itemView.findViewById(R.id.h_get_support_btn_call_suicide_lifeline);
            btn_veterans_text= itemView.findViewById(R.id.h_get_support_btn_838255);
            btn_veterans_chat= itemView.findViewById(R.id.h_get_support_btn_veterans_chat);
            btn_domestic_violence= itemView.findViewById(R.id.h_get_support_btn_call_domestic_violence_hotline);
            btn_sexual_assault= itemView.findViewById(R.id.h_get_support_btn_call_sexual_assault);
        }
    }
}
