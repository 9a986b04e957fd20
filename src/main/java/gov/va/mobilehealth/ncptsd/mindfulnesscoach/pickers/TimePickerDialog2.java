/*
 * Lets the user pick a 12-hour clock time from three popup menus, one each for hour, minute and
 * AM/PM, and reports it as a 24-hour hour and minute. initialize takes an epoch-millisecond time
 * or -1 and splits the time into the shared hour, minute and am fields, then shows them. Each
 * row's click handler inflates a fresh menu that updates one field, its text and its accessibility
 * label. Confirm converts hour and am back to 0 to 23 and passes that with minute to the listener,
 * while cancel reports nothing.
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

import java.util.Calendar;

public class TimePickerDialog2 extends Dialog {

  /**
   * Stored here, but the confirm handler calls the listener parameter it captured rather than this
   * field.
   */
  private OnTimeChosenListener mOnTimeSelected;
  /**
   * The fields start at 12:00 AM, which are also the values announced when no preset time is
   * given.
   */
  private int hour = 12;
  private int minute = 0;
  /**
   * True means AM. Together with hour, which runs from 1 to 12, it encodes the hour of the day.
   */
  private boolean am = true;

  public TimePickerDialog2(Context context) {
    super(context);
  }

  public TimePickerDialog2(Context context, int themeResId) {
    super(context, themeResId);
  }

  protected TimePickerDialog2(
      Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public void initialize(String title, long timeSelected, OnTimeChosenListener listener) {

    mOnTimeSelected = listener;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.time_picker_layout);

    // The dialog spans the full width returned by AppUtils.getSWidth, and its height wraps the
    // content.
    this.getWindow().setLayout(AppUtils.getSWidth(getContext()), WindowManager.LayoutParams.WRAP_CONTENT);
    TextView title_view = findViewById(R.id.time_picker_title);

    final LinearLayout layout_hours = findViewById(R.id.time_picker_hour_layout);
    final LinearLayout layout_minutes = findViewById(R.id.time_picker_minutes_layout);
    final LinearLayout layout_ampm = findViewById(R.id.time_picker_ampm_layout);
    final TextView txt_hours = findViewById(R.id.time_picker_hour_txt);
    final TextView txt_minutes = findViewById(R.id.time_picker_minutes_txt);
    final TextView txt_ampm = findViewById(R.id.time_picker_amppm_txt);

    title_view.setText(title);

    // -1 means no preset time. In that case the fields keep their starting values, only the
    // accessibility labels are set, and the row texts come from the layout.
    if (timeSelected != -1) {
      Calendar calendar = CommonUtils.getCalendarJustForDate();
      calendar.setTimeInMillis(timeSelected);

      // The 24-hour value is mapped to 12-hour form: 0 becomes 12 AM, 13 becomes 1 PM, and 9 stays
      // 9 AM.
      int hours = calendar.get(Calendar.HOUR_OF_DAY);
      minute = calendar.get(Calendar.MINUTE);

      if (hours == 0) {
        am = true;
        hour = 12;
      } else if (hours == 12) am = false;
      else if (hours > 12) {
        am = false;
        hour = hours - 12;
      } else {
        am = true;
        hour = hours;
      }

      // %02d pads to two digits, so 5 minutes display as "05".
      txt_hours.setText(String.format("%02d", hour));
      txt_minutes.setText(String.format("%02d", minute));

      // Spoken labels use unpadded numbers, so a screen reader hears 5 rather than 05.
      AppUtils.setTalkbackAddingButton(getContext(), layout_hours, getContext().getString(R.string.hour) + " " + Integer.toString(hour));
      AppUtils.setTalkbackAddingButton(getContext(), layout_minutes, getContext().getString(R.string.minutes) + " " + Integer.toString(minute));

      if (am) {
        txt_ampm.setText("AM");
        AppUtils.setTalkbackAddingButton(getContext(), layout_ampm, "AM");
      } else {
        txt_ampm.setText("PM");
        AppUtils.setTalkbackAddingButton(getContext(), layout_ampm, "PM");
      }

    } else {
      AppUtils.setTalkbackAddingButton(getContext(), layout_hours, getContext().getString(R.string.hour) + " " + Integer.toString(12));
      AppUtils.setTalkbackAddingButton(getContext(), layout_minutes, getContext().getString(R.string.minutes) + " " + Integer.toString(0));
      AppUtils.setTalkbackAddingButton(getContext(), layout_ampm, "AM");

    }

    layout_hours.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {

        // A new popup is inflated from the menu resource on every tap, so no menu state carries
        // over between openings.
        PopupMenu popupMenu = new PopupMenu(getContext(), layout_hours);
        popupMenu.getMenuInflater().inflate(R.menu.menu_hours, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
            // Item titles must be plain integers, or parseInt throws NumberFormatException. The
            // hour stays in 12-hour form until confirm.
            hour = Integer.parseInt(item.getTitle().toString());
            txt_hours.setText(item.getTitle());
            AppUtils.setTalkbackAddingButton(getContext(), layout_hours, getContext().getString(R.string.hour) + " " + Integer.toString(hour));
            CommonUtils.focusTalkbackOn(layout_hours);

            return true;
          }
        });

        popupMenu.show();
      }
    });

    layout_minutes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {

        PopupMenu popupMenu = new PopupMenu(getContext(), layout_minutes);
        popupMenu.getMenuInflater().inflate(R.menu.menu_minutes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
            // The title is parsed the same way, so minute equals the menu text as a number, e.g.
            // "05" gives 5.
            minute = Integer.parseInt(item.getTitle().toString());
            txt_minutes.setText(item.getTitle());
            AppUtils.setTalkbackAddingButton(getContext(), layout_minutes, getContext().getString(R.string.minutes) + " " + Integer.toString(minute));
            CommonUtils.focusTalkbackOn(layout_minutes);


            return true;
          }
        });

        popupMenu.show();
      }
    });

    layout_ampm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {

        PopupMenu popupMenu = new PopupMenu(getContext(), layout_ampm);
        popupMenu.getMenuInflater().inflate(R.menu.menu_ampm, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
            // An item with neither id leaves am unchanged but still refocuses the row.
            switch (item.getItemId()) {
              case R.id.am:
                am = true;
                txt_ampm.setText("AM");
                AppUtils.setTalkbackAddingButton(getContext(), layout_ampm, "AM");
                break;
              case R.id.pm:
                am = false;
                txt_ampm.setText("PM");
                AppUtils.setTalkbackAddingButton(getContext(), layout_ampm, "PM");
                break;
            }
            CommonUtils.focusTalkbackOn(layout_ampm);

            return true;
          }
        });

        popupMenu.show();
      }
    });

    TextView txt_confirm = findViewById(R.id.duration_picker_txt_confirm);
    TextView txt_cancel = findViewById(R.id.duration_picker_txt_cancel);

    txt_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    txt_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The time is converted back to 24-hour form: 12 AM gives 0, 7 AM gives 7, 12 PM gives 12
        // and 7 PM gives 19. Both branches overwrite the starting 12.
        int hour_aux = 12;
        if (am) {
          // In this case am == true
          hour_aux = hour != 12 ? hour : 0;
        } else {
          // In this case am == false
          hour_aux = hour != 12 ? hour + 12 : hour;
        }

        // Minute is passed unchanged. Cancel dismisses without reaching this call.
        listener.onTimeChosen(hour_aux, minute);
        dismiss();
      }
    });

  }

  public interface OnTimeChosenListener {
    void onTimeChosen(int hour, int minute);
  }
}
