/*
 * Shows a dialog for picking a duration as hours plus minutes from two popup menus, and reports
 * the total in minutes when the user confirms. After construction, initialize must be called
 * before showing; it sets the layout, splits the starting duration into the hours and minutes
 * fields, and wires the handlers. The popup handlers overwrite those fields, and the confirm
 * handler recombines them into a single value for the listener.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.pickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.CommonUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

public class DurationPickerDialog extends Dialog {
    private OnDurationChosenListener mOnDurationListener;
    /**
     * Chosen hours and minutes. Both stay 0 when initialize receives -1, so confirming without any
     * pick reports 0.
     */
    private int hours=0;
    private int minutes=0;

    public DurationPickerDialog(@NonNull Context context) {
        super(context);
    }

    protected DurationPickerDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DurationPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The duration is in minutes, with -1 meaning none; in that case the labels and spoken text
     * are not set here. The listener is stored in the field that the confirm handler calls.
     */
    public void initialize(String title, int duration, final OnDurationChosenListener listener) {
        mOnDurationListener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duration_picker_layout_w_dropdowns);
        getWindow().setLayout(AppUtils.getSWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txt_title = findViewById(R.id.duration_picker_title);
        final LinearLayout layout_hours = findViewById(R.id.duration_picker_hours_layout);
        final LinearLayout layout_minutes = findViewById(R.id.duration_picker_minutes_layout);
        final TextView txt_hours = findViewById(R.id.duration_picker_hours_txt);
        final TextView txt_minutes = findViewById(R.id.duration_picker_minutes_txt);
        txt_title.setText(title);
        //Set duration time here
        if (duration!=-1){
            // Splits the duration into whole hours and leftover minutes; for example, 135 gives 2
            // hours and 15 minutes.
            this.hours=duration/60;
            this.minutes=duration%60;
            // The singular unit is used only for exactly one hour. Zero and larger counts use the
            // plural string for both the text and the spoken label.
            if (hours==1) {
                txt_hours.setText(Integer.toString(hours) + " " + getContext().getString(R.string.hour));
                AppUtils.setTalkbackAddingButton(getContext(), layout_hours,
                        Integer.toString(hours) + " " + getContext().getString(R.string.hour));
            }
            else {
                if (hours==0){
                    txt_hours.setText("0 " + getContext().getString(R.string.hours));
                }
                else
                    txt_hours.setText(Integer.toString(hours) + " " + getContext().getString(R.string.hours));
                AppUtils.setTalkbackAddingButton(getContext(), layout_hours,
                        Integer.toString(hours) + " " + getContext().getString(R.string.hours));
            }
            txt_minutes.setText(Integer.toString(minutes) + " " + getContext().getString(R.string.minutes));
            AppUtils.setTalkbackAddingButton(getContext(), layout_minutes,
                    Integer.toString(minutes) + " " + getContext().getString(R.string.minutes));
        }

        // Each tap inflates a fresh hour menu. The chosen item's title must be a plain integer
        // because it is parsed into hours, and parseInt throws otherwise.
        layout_hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), layout_hours);
                popup.getMenuInflater().inflate(R.menu.menu_hours_duration, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        hours= Integer.parseInt(item.getTitle().toString());
                        if (hours==1) {
                            txt_hours.setText(Integer.toString(hours) + " " + getContext().getString(R.string.hour));
                            AppUtils.setTalkbackAddingButton(getContext(), layout_hours,
                                    Integer.toString(hours) + " " + getContext().getString(R.string.hour));
                        }
                        else {
                            txt_hours.setText(Integer.toString(hours) + " " + getContext().getString(R.string.hours));
                            AppUtils.setTalkbackAddingButton(getContext(), layout_hours,
                                    Integer.toString(hours) + " " + getContext().getString(R.string.hours));
                        }
                        CommonUtils.focusTalkbackOn(layout_hours);
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Same pattern for minutes, except minutes are always labelled with the plural string,
        // even for 1.
        layout_minutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), layout_minutes);
                popup.getMenuInflater().inflate(R.menu.menu_minutes_duration, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        minutes= Integer.parseInt(item.getTitle().toString());
                        txt_minutes.setText(Integer.toString(minutes) + " " + getContext().getString(R.string.minutes));
                        AppUtils.setTalkbackAddingButton(getContext(),layout_minutes,
                                Integer.toString(minutes) + " " + getContext().getString(R.string.minutes));
                        CommonUtils.focusTalkbackOn(layout_minutes);
                        return true;
                    }
                });
                popup.show();
            }
        });

        final TextView txt_confirm = findViewById(R.id.duration_picker_txt_confirm);
        TextView txt_cancel = findViewById(R.id.duration_picker_txt_cancel);

        // Cancel closes the dialog without calling the listener, so any picks made are discarded.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recombines the fields into total minutes, the inverse of the split in
                // initialize; for example, 2 hours and 15 minutes give 15 + 120 = 135.
                int duration = minutes + (60*hours);

                mOnDurationListener.onChosen(duration);
                dismiss();
            }
        });
    }

    /**
     * Receives the confirmed duration in minutes.
     */
    public interface OnDurationChosenListener {
        void onChosen(int duration);
    }
}
