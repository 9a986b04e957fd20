/*
 * Lets the user choose one value from a popup menu anchored to a tappable row, then reports it
 * through a listener when confirm is tapped. Each initialize overload does the same work: it sets
 * up the same layout, fills the popup, shows the starting choice, and connects confirm and cancel.
 * The label overload takes caller text and can shift values by one. The numeric overload builds
 * its own number labels. The field valSel is the state shared by the popup's click handler and the
 * confirm button. Because initialize requests a window feature, Android requires it to run before
 * the dialog's content exists.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

/**
 * Dialog that lets the user pick a number (or one of a list of labels) from a popup menu.
 */
public class NumberPickerDialog extends Dialog {

    /**
     * Receives the value on confirm. It is set by either overload, and confirm calls it without a
     * null check, so it must be non-null by then.
     */
    private OnNumberChosenListener mOnNumberListener;
    /**
     * Holds the value to report, not necessarily a label index. Each popup pick overwrites it, and
     * cancel leaves any change unreported.
     */
    private int valSel = 0;

    public NumberPickerDialog(Context context) {
        super(context);
    }

    public NumberPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NumberPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Label variant. labelsTxt must hold at least numOfElements entries. valueSelected -1 means
     * nothing is chosen yet and maps to index 0. With numberDays, valueSelected is the value the
     * picker reports, labelsTxt index plus one, so index 0 is value 1.
     */
    public void initialize(String title, int valueSelected, int numOfElements, String[] labelsTxt, OnNumberChosenListener listener, final boolean numberDays) {
        mOnNumberListener = listener;

        // Android accepts window features only before content is added, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_layout_tb);

        // The width is the screen width from AppUtils.getSWidth divided by 1.1 and truncated, so
        // 1080 gives 981 (from 981.8) and leaves a margin. The height follows the content.
        getWindow().setLayout((int) (AppUtils.getSWidth(getContext()) / 1.1), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_view = findViewById(R.id.number_picker_title);

        final LinearLayout layout_picker = findViewById(R.id.number_picker_layout);
        final TextView txt_picker = findViewById(R.id.number_picker_txt);

        title_view.setText(title);

        // The popup is built once per initialize and anchored to the picker row, so it opens at
        // that row and keeps its items across openings.
        final PopupMenu popup = new PopupMenu(getContext(), layout_picker);

        // Each item's id and order equal its label index, which is what the click listener reads
        // back.
        for (int i = 0; i < numOfElements; i++) {
            popup.getMenu().add(-1, i, i, labelsTxt[i]);
        }

        // Without numberDays, -1 becomes 0, the first index. With numberDays it becomes 1, the
        // value whose label is labelsTxt[0].
        if (valueSelected == -1) valSel = numberDays ? 1 : 0;
        else valSel = valueSelected;
        // With numberDays valSel is the value, shown by the label one index below: valSel 2
        // displays labelsTxt[1].
        if (numberDays) {
            txt_picker.setText(labelsTxt[valSel - 1]);
            // The spoken text is the "selected" string, the label and the "button" string joined
            // by spaces, so a screen reader announces the current choice.
            layout_picker.setContentDescription(getContext().getString(R.string.selected) + " " + labelsTxt[valSel - 1] + " " + getContext().getString(R.string.button));
        } else {
            txt_picker.setText(labelsTxt[valSel]);
            layout_picker.setContentDescription(getContext().getString(R.string.selected) + " " + labelsTxt[valSel] + " " + getContext().getString(R.string.button));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the label index. With numberDays one is added so the value
                // matches the starting mapping: picking index 2 stores 3.
                valSel = item.getItemId();
                if (numberDays) {
                    valSel += 1;
                }
                // The label is looked up by the raw item id rather than valSel, because with
                // numberDays valSel is one past the index.
                txt_picker.setText(labelsTxt[item.getItemId()]);
                layout_picker.setContentDescription(getContext().getString(R.string.selected) + " " + labelsTxt[item.getItemId()] + " " + getContext().getString(R.string.button));
                // Moves accessibility focus back to the row so a screen reader announces the new
                // choice once the popup closes.
                CommonUtils.focusTalkbackOn(layout_picker);
                return true;
            }
        });

        layout_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });

        if (valueSelected == -1) valSel = numberDays ? 1 : 0;
        else valSel = valueSelected;

        TextView txt_confirm = findViewById(R.id.number_picker_txt_confirm);
        TextView txt_cancel = findViewById(R.id.number_picker_txt_cancel);

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports either the starting value or the last popup pick. Cancel dismisses
                // without calling the listener.
                mOnNumberListener.onChosen(valSel);
                dismiss();
            }
        });

    }


    public interface OnNumberChosenListener {
        void onChosen(int value);
    }


    /**
     * Numeric variant. The labels are the numbers 1 to numOfElements-1, and each item id equals
     * its number, so the reported value equals the label. numOfElements 10 offers 1 to 9.
     * valueSelected -1 means nothing is chosen yet and maps to the first number, 1.
     */
    public void initialize(String title, int valueSelected, int numOfElements, OnNumberChosenListener listener) {

        mOnNumberListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_layout_tb);

        getWindow().setLayout((int) (AppUtils.getSWidth(getContext()) / 1.1), WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title_view = findViewById(R.id.number_picker_title);

        final LinearLayout layout_picker = findViewById(R.id.number_picker_layout);
        final TextView txt_picker = findViewById(R.id.number_picker_txt);

        title_view.setText(title);

        // The array is sized numOfElements so each number indexes its own label. The loop starts
        // at 1, leaving slot 0 unfilled.
        final String[] labelsTxt = new String[numOfElements];
        final PopupMenu popup = new PopupMenu(getContext(), layout_picker);

        for (int i = 1; i < numOfElements; i++) {
            labelsTxt[i] = Integer.toString(i);
            popup.getMenu().add(-1, i, i, labelsTxt[i]);
        }

        if (valueSelected == -1) valSel = 1;
        else valSel = valueSelected;
        // A valSel outside 0 to numOfElements-1 makes this lookup throw
        // ArrayIndexOutOfBoundsException.
        txt_picker.setText(labelsTxt[valSel]);
        layout_picker.setContentDescription(getContext().getString(R.string.selected) + " " + labelsTxt[valSel]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The item id is the number itself, so valSel and the label index coincide here,
                // with no offset as in the numberDays case.
                valSel = item.getItemId();
                txt_picker.setText(labelsTxt[valSel]);
                layout_picker.setContentDescription(getContext().getString(R.string.selected) + " " + labelsTxt[valSel] + " " + getContext().getString(R.string.button));
                CommonUtils.focusTalkbackOn(layout_picker);
                return true;
            }
        });

        layout_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });

        if (valueSelected == -1) valSel = 1;
        else valSel = valueSelected;

        TextView txt_confirm = findViewById(R.id.number_picker_txt_confirm);
        TextView txt_cancel = findViewById(R.id.number_picker_txt_cancel);

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel above dismisses without reaching this call, so only confirm reports
                // valSel.
                mOnNumberListener.onChosen(valSel);
                dismiss();
            }
        });

    }
}
