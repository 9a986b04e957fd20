/*
 * Dialog with one NumberPicker that reports the confirmed value to an OnNumberChosenListener.
 * Three initialize overloads set it up for a range of 1 to max, a range of min to max, or indices
 * 0 to max shown as labels. Each overload loads the layout, sizes the window, presets the value,
 * and wires the accessibility announcements and the buttons. Exactly one initialize call must come
 * before show, because no constructor sets up content. Confirm passes picker.getValue() to the
 * listener and dismisses; cancel only dismisses.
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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

/**
 * A class which shows a dialog box with a number picker asking for a value.
 */
public class NumberPickerDialog extends Dialog {

    /**
     * Set by whichever initialize ran; it must be non-null, since confirm calls it directly.
     */
    private OnNumberChosenListener mOnNumberListener;

    public NumberPickerDialog(Context context) {
        super(context);
    }

    /**
     * The range is 1 to maxNumber. number is the preset value, and -1 requests 0.
     */
    public void initialize(int number, int maxNumber, OnNumberChosenListener onNumberListener) {
        mOnNumberListener = onNumberListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_layout);
        // Width is the value from AppUtils.getSWidth divided by 1.2 and truncated, e.g. 720 gives
        // 600.
        int width = (int) (AppUtils.getSWidth(getContext()) / 1.2);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final NumberPicker picker =
                findViewById(R.id.number_picker_picker);
        picker.setMinValue(1);
        picker.setMaxValue(maxNumber);
        if (number == -1) {
            picker.setValue(0);
        } else {
            picker.setValue(number);
        }

        TextView confirmView =
                findViewById(R.id.number_picker_txt_confirm);
        TextView cancelView = findViewById(R.id.number_picker_txt_cancel);
        // Values stop at the range ends instead of wrapping from max back to min.
        picker.setWrapSelectorWheel(false);

        // The new value is both set as the description and spoken to accessibility services.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.setContentDescription(getContext().getString(R.string.selected_number) + " " + Integer.toString(newVal));
                picker.announceForAccessibility(getContext().getString(R.string.selected_number) + " " + Integer.toString(newVal));
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the value itself, e.g. 4 when 4 is selected.
                mOnNumberListener.onChosen(picker.getValue());
                dismiss();
            }
        });
    }

    /**
     * Does not call initialize; the caller must call it before show.
     */
    public NumberPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NumberPickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Same as the first overload but with a caller-chosen minimum. setMinValue runs before
     * setMaxValue, so the range is minNumber to maxNumber.
     */
    public void initialize(int number, int minNumber, int maxNumber, OnNumberChosenListener onNumberListener) {
        mOnNumberListener = onNumberListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_layout);
        int width = (int) (AppUtils.getSWidth(getContext()) / 1.2);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final NumberPicker picker =
                findViewById(R.id.number_picker_picker);
        picker.setMinValue(minNumber);
        picker.setMaxValue(maxNumber);
        // -1 asks for 0, which lies inside the range only when minNumber is 0 or below.
        if (number == -1) {
            picker.setValue(0);
        } else {
            picker.setValue(number);
        }

        TextView confirmView =
                findViewById(R.id.number_picker_txt_confirm);
        TextView cancelView = findViewById(R.id.number_picker_txt_cancel);
        picker.setWrapSelectorWheel(false);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                picker.setContentDescription(getContext().getString(R.string.selected_number) + " " + Integer.toString(newVal));
                picker.announceForAccessibility(getContext().getString(R.string.selected_number) + " " + Integer.toString(newVal));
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
                mOnNumberListener.onChosen(picker.getValue());
                dismiss();
            }
        });
    }

    /**
     * Shows labels instead of numbers, for indices 0 to maxNumber. labels needs at least maxNumber
     * + 1 entries, because NumberPicker rejects a shorter array and the listener reads labels[newVal].
     * The listener receives the index, not the label.
     */
    public void initialize(int number, int maxNumber, final String[] labels, OnNumberChosenListener onNumberListener) {
        mOnNumberListener = onNumberListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_layout);
        int width = (int) (AppUtils.getSWidth(getContext()) / 1.2);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final NumberPicker picker =
                findViewById(R.id.number_picker_picker);
        // Indices start at 0 so a picker value can index labels directly; with maxNumber 2 and
        // labels [a, b, c], value 1 shows b.
        picker.setMinValue(0);
        picker.setMaxValue(maxNumber);
        // Blocks focus to the picker's child views, so the shown label can't be edited as text.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (number == -1) {
            picker.setValue(0);
        } else {
            picker.setValue(number);
        }
        picker.setWrapSelectorWheel(false);
        // Applied after the range is set; the picker then draws labels[value] in place of each
        // number.
        picker.setDisplayedValues(labels);

        TextView confirmView =
                findViewById(R.id.number_picker_txt_confirm);
        TextView cancelView = findViewById(R.id.number_picker_txt_cancel);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Indexing by newVal works only because the minimum is 0.
                picker.setContentDescription(getContext().getString(R.string.selected) + " " + labels[newVal]);
                picker.announceForAccessibility(getContext().getString(R.string.selected) + " " + labels[newVal]);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Confirm closes after reporting the index, e.g. 1 when the second label is chosen.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnNumberListener.onChosen(picker.getValue());
                dismiss();
            }
        });
    }

    /**
     * Receives the picker's value: the number itself for the numeric overloads, or the index for
     * the labeled one.
     */
    public interface OnNumberChosenListener {
        public void onChosen(int i);
    }
}
