/*
 * Dialog that asks for a duration with an hour picker and a minute picker, and reports it as total
 * minutes. The caller builds it with a constructor, calls initialize with a preset and an
 * OnDurationChosenListener, then shows it. initialize loads the layout, sizes the window, presets
 * both pickers and wires the buttons. Confirm sends hours times 60 plus minutes to the listener
 * and closes the dialog; cancel closes it without calling the listener.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

/**
 * A class which shows a dialog box with two number pickers asking for a duration measured in hours and minutes.
 */
public class DurationPickerDialog extends Dialog {

    /**
     * Set by initialize and called only from the confirm button.
     */
    private OnDurationChosenListener mOnDurationListener;

    public DurationPickerDialog(Context context) {
        super(context);
    }

    /**
     * Must run once, before show(), because requestWindowFeature is only accepted before content
     * is added. "minutes" is the preset total in minutes; -1 means no preset, so the minute
     * picker starts at 0. The listener must be non-null, since confirm calls it directly.
     */
    public void initialize(int minutes, OnDurationChosenListener onDurationListener) {
        mOnDurationListener = onDurationListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.duration_picker_layout);
        // Width is the value from AppUtils.getSWidth divided by 1.2 and truncated, e.g. 1080 gives
        // 900; height wraps the content.
        int width = (int) (AppUtils.getSWidth(getContext()) / 1.2);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final NumberPicker pickerHour =
                findViewById(R.id.duration_picker_picker_hour);
        final NumberPicker pickerMinutes =
                findViewById(R.id.duration_picker_picker_minute);
        // Only the maxima are set, so both pickers keep NumberPicker's default minimum of 0: hours
        // run 0 to 23 and minutes 0 to 59.
        pickerHour.setMaxValue(23);
        pickerMinutes.setMaxValue(59);
        pickerHour.setWrapSelectorWheel(false);
        pickerMinutes.setWrapSelectorWheel(false);
        // With -1 the hour picker is left at its default.
        if (minutes == -1) {
            pickerMinutes.setValue(0);
        } else {
            // Splits the preset total, e.g. 135 gives 2 hours and 15 minutes.
            int presetHours = minutes / 60;
            int remainingMinutes = minutes % 60;
            pickerHour.setValue(presetHours);
            pickerMinutes.setValue(remainingMinutes);
        }
        final TextView confirmView =
                findViewById(R.id.duration_picker_txt_confirm);
        TextView cancelView = findViewById(R.id.duration_picker_txt_cancel);
        Method method = null;
        try {
            // Calls NumberPicker's non-public changeValueByOne(true) on the minute picker through
            // reflection. If the method is missing or the call fails, the stack trace is printed
            // and setup continues.
            method = pickerMinutes.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(pickerMinutes, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The new value is both set as the description and spoken to accessibility services.
        pickerHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickerHour.setContentDescription(getContext().getString(R.string.hours_picker) + " " + Integer.toString(newVal) + getContext().getString(R.string.hours_text));
                pickerHour.announceForAccessibility(getContext().getString(R.string.hours_picker) + " " + Integer.toString(newVal) + getContext().getString(R.string.hours_text));
            }
        });

        pickerMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickerMinutes.setContentDescription(getContext().getString(R.string.minutes_picker) + " " + Integer.toString(newVal) + getContext().getString(R.string.minutes_text));
                pickerMinutes.announceForAccessibility(getContext().getString(R.string.minutes_picker) + " " + Integer.toString(newVal) + getContext().getString(R.string.minutes_text));
            }
        });
        // Cancel closes without calling the listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int valueHour = pickerHour.getValue();
                int valueMinutes = pickerMinutes.getValue();
                // e.g. 1 hour and 30 minutes gives 90.
                int totalMinutes = valueHour * 60 + valueMinutes;
                mOnDurationListener.onChosen(totalMinutes);
                dismiss();
            }
        });
    }

    /**
     * Like the other constructors, this one does not call initialize; the caller must call it
     * before show.
     */
    public DurationPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DurationPickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Receives the chosen duration in total minutes.
     */
    public interface OnDurationChosenListener {
        public void onChosen(int i);
    }
}
