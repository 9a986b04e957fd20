/*
 * Shows a dialog where the user picks a month and a day through two popup menus, and reports the
 * pair to a listener when they confirm. The caller builds the dialog and must call initialize
 * before showing it. initialize sets the layout, seeds the current month and day, turns the
 * optional minimum and maximum timestamps into month and day bounds, and wires every click
 * handler. The month, day, maxDays and bound fields are shared state: the month handler rewrites
 * them and clamps the day, the day handler builds its menu from them, and the confirm handler
 * reads month and day when it fires.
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
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog2 extends Dialog {
    private DatePickerDialog2.OnDateChosenListener mOnDateSelected;
    private long minDate = -1;
    private long maxDate = -1;
    /**
     * Month (0-based, as in Calendar.MONTH) and day of month of the optional bounds. The value -1
     * means there is no bound, and every check below tests for -1 before comparing.
     */
    private int minMonth = -1, minDay = -1, maxMonth = -1, maxDay = -1;
    /**
     * Chosen month as a 0-based index. It indexes Constants.labels_months directly and matches the
     * menu ids mnt0 to mnt11, so a value outside 0 to 11 would throw when the label is read.
     */
    private int month;
    /**
     * Chosen day of month, 1-based, as shown to the user and passed to the listener.
     */
    private int day;
    /**
     * Number of days in the chosen month. It sizes the day menu and is the ceiling the day is
     * pulled down to after a month change.
     */
    private int maxDays;


    public DatePickerDialog2(@NonNull Context context) {
        super(context);
    }

    protected DatePickerDialog2(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DatePickerDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must run once before show(), because it sets the window feature and content here. minDate
     * and maxDate are epoch milliseconds, with -1 meaning unbounded. The listener is captured by
     * the confirm handler and called only from there.
     */
    public void initialize(String title, int initialMonth, int initialDay, long minDate, long maxDate, final OnDateChosenListener listener) {
        mOnDateSelected = listener;

        // Requesting the window feature has to come before setContentView; the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker_layout);
        // The width comes from AppUtils.getSWidth and the height wraps the layout's content.
        getWindow().setLayout(AppUtils.getSWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView txt_title = findViewById(R.id.date_picker_title);
        final LinearLayout layout_month = findViewById(R.id.date_picker_month_layout);
        final LinearLayout layout_days = findViewById(R.id.date_picker_day_layout);
        final TextView txt_month = findViewById(R.id.date_picker_month_txt);
        final TextView txt_days = findViewById(R.id.date_picker_day_txt);

        txt_title.setText(title);

        this.month = initialMonth;
        this.day = initialDay;

        String[] months = Constants.labels_months;
        txt_month.setText(months[month]);//Make sure to show label text, not number
        // Padded to two digits at start, so day 5 reads "05". Later updates use Integer.toString
        // and show "5".
        txt_days.setText(String.format(Locale.getDefault(), "%02d", this.day));

        // Only the month and day of each bound are kept and the year is dropped, so all bound
        // checks compare positions within a single year. The Calendar splits the millis using the
        // device's default time zone.
        if (minDate != -1) {
            Calendar minDateL = Calendar.getInstance();
            minDateL.setTimeInMillis(minDate);
            this.minMonth = minDateL.get(Calendar.MONTH);
            this.minDay = minDateL.get(Calendar.DAY_OF_MONTH);
        }
        if (maxDate != -1) {
            Calendar maxDateL = Calendar.getInstance();
            maxDateL.setTimeInMillis(maxDate);
            this.maxMonth = maxDateL.get(Calendar.MONTH);
            this.maxDay = maxDateL.get(Calendar.DAY_OF_MONTH);
        }

        //We must calculate max days based on what month is selected
        Calendar cal = Calendar.getInstance();
        // The calendar starts at the current moment; its day is set to the 1st before the month
        // is changed, so a 31st does not roll into the next month. The year stays the current
        // one. The resulting maximum becomes maxDays for the first day menu.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, this.month);
        maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        //Start up Talkback navigation here in case user wants to change date...
        AppUtils.setTalkbackAddingButton(getContext(), layout_month,
                getContext().getString(R.string.month) + " " + months[this.month]);
        AppUtils.setTalkbackAddingButton(getContext(), layout_days,
                getContext().getString(R.string.day) + " " + Integer.toString(this.day));

        // Each tap builds a fresh popup from the month menu resource. Items hidden outside the
        // bounds therefore apply only to that one popup.
        layout_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), layout_month);
                popup.getMenuInflater().inflate(R.menu.menu_months, popup.getMenu());

                //Hide months before the minimum date's month
                removeMonthsFromMinMaxDate(popup, minMonth);
                //Hide months after the maximum date's month
                for (int i = maxMonth + 1; maxMonth != -1 && i < 12; i++)
                    popup.getMenu().getItem(i).setVisible(false);

                // Maps each menu id to its 0-based month. The switch has no default, so an
                // unlisted id leaves month as it was.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mnt0:
                                month = 0;
                                break;
                            case R.id.mnt1:
                                month = 1;
                                break;
                            case R.id.mnt2:
                                month = 2;
                                break;
                            case R.id.mnt3:
                                month = 3;
                                break;
                            case R.id.mnt4:
                                month = 4;
                                break;
                            case R.id.mnt5:
                                month = 5;
                                break;
                            case R.id.mnt6:
                                month = 6;
                                break;
                            case R.id.mnt7:
                                month = 7;
                                break;
                            case R.id.mnt8:
                                month = 8;
                                break;
                            case R.id.mnt9:
                                month = 9;
                                break;
                            case R.id.mnt10:
                                month = 10;
                                break;
                            case R.id.mnt11:
                                month = 11;
                        }
                        String[] months = Constants.labels_months;
                        txt_month.setText(months[month]);//Make sure to show label text, not number

                        // Speaks the new choice to accessibility services, then replaces the
                        // layout's spoken label so later focus reads the new month.
                        layout_month.announceForAccessibility(getContext().getString(R.string.selected) + " "
                                + months[month]);

                        AppUtils.setTalkbackAddingButton(getContext(), layout_month,
                                getContext().getString(R.string.month) + " " + months[month]);
                        CommonUtils.focusTalkbackOn(layout_month);

                        //Update days
                        //We must calculate max days based on what month is selected
                        Calendar cal = Calendar.getInstance();
                        // Recomputes the month's length from the current-year calendar and pulls
                        // day into it. For example, with day 31, picking a month whose maxDays is
                        // 30 sets day to 30 and refreshes its text and spoken label. The day is
                        // set to the 1st first, so a 31st does not roll into the next month.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        cal.set(Calendar.MONTH, month);
                        maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                        if (day > maxDays) {
                            day = maxDays;
                            txt_days.setText(Integer.toString(day));
                            AppUtils.setTalkbackAddingButton(getContext(), layout_days,
                                    getContext().getString(R.string.day) + " " + Integer.toString(day));
                        }
                        //Check for min date
                        if (minMonth != -1 && month == minMonth && minDay > day) {
                            // Raised to the bound's day when the chosen month is the minimum's
                            // month. For example, with minMonth 5 and minDay 10, choosing month 5
                            // while day is 3 makes day 10.
                            day = minDay;
                            txt_days.setText(Integer.toString(day));
                            AppUtils.setTalkbackAddingButton(getContext(), layout_days,
                                    getContext().getString(R.string.day) + " " + Integer.toString(day));
                        }
                        //Check for max date
                        if (maxMonth != -1 && month == maxMonth && maxDay < day) {
                            // Lowered to the bound's day when the chosen month is the maximum's
                            // month. For example, with maxMonth 2 and maxDay 15, choosing month 2
                            // while day is 20 makes day 15. This runs after the minimum check, so
                            // when both bounds sit in the chosen month this clamp has the last
                            // word.
                            day = maxDay;
                            txt_days.setText(Integer.toString(day));
                            AppUtils.setTalkbackAddingButton(getContext(), layout_days,
                                    getContext().getString(R.string.day) + " " + Integer.toString(day));
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Builds a new day popup on every tap from the current maxDays and bounds, so it always
        // reflects the month chosen last.
        layout_days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The labels run from 1 to maxDays. Each item's id and order are its 0-based
                // index, but the chosen day is read back from the title, not the id.
                final String[] days = new String[maxDays];
                for (int i = 0; i < maxDays; i++) {
                    days[i] = Integer.toString(i + 1);
                }
                final PopupMenu popup = new PopupMenu(getContext(), layout_days);

                for (int i = 0; i < maxDays; i++) {
                    //Only offer days within the minimum or maximum date
                    if (minMonth != -1) {
                        // In the minimum's month, only days from minDay onward are added; for
                        // example, minDay 10 offers 10 up to maxDays. In the maximum's month days
                        // after maxDay are left out too; in any other month every day is added.
                        if (minMonth == month) {
                            if (Integer.parseInt(days[i]) >= minDay && (maxMonth != month || Integer.parseInt(days[i]) <= maxDay))
                                popup.getMenu().add(-1, i, i, days[i]);
                        } else if (maxMonth != month || Integer.parseInt(days[i]) <= maxDay) {
                            popup.getMenu().add(-1, i, i, days[i]);
                        }
                    } else if (maxMonth != -1) {
                        // In the maximum's month, only days up to maxDay are added; for example,
                        // maxDay 15 offers 1 to 15.
                        if (maxMonth == month) {
                            if (Integer.parseInt(days[i]) <= maxDay)
                                popup.getMenu().add(-1, i, i, days[i]);
                        } else {
                            popup.getMenu().add(-1, i, i, days[i]);
                        }
                    } else {
                        popup.getMenu().add(-1, i, i, days[i]);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The title was built with Integer.toString, so parsing it back gives the
                        // 1-based day. The text then shows the unpadded title.
                        day = Integer.parseInt(item.getTitle().toString());
                        txt_days.setText(item.getTitle());

                        // Announces the choice to accessibility services, then updates the spoken
                        // label before moving TalkBack focus back to the day layout.
                        layout_days.announceForAccessibility(getContext().getString(R.string.selected) + " "
                                + item.getTitle());

                        AppUtils.setTalkbackAddingButton(getContext(), layout_days,
                                getContext().getString(R.string.day) + " " + item.getTitle());
                        CommonUtils.focusTalkbackOn(layout_days);
                        return true;
                    }
                });
                popup.show();
            }
        });

        TextView txt_confirm = findViewById(R.id.date_picker_txt_confirm);
        TextView txt_cancel = findViewById(R.id.date_picker_txt_cancel);

        // Cancel closes the dialog without calling the listener, so month and day picks made in
        // the popups are not reported.
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);

                // The month is passed 0-based and the day 1-based. The listener runs before the
                // dialog is dismissed.
                listener.onDateChosen(month, day);
                dismiss();
            }
        });
    }

    /**
     * Hides every month item whose index is below monthToLimit; for example, 3 hides mnt0 to mnt2.
     * A value of 0 or -1 hides nothing, and values above 11 match no case. The popup must be
     * inflated from the month menu so that each findItem finds its item.
     */
    public void removeMonthsFromMinMaxDate(PopupMenu popup, int monthToLimit) {
        if (monthToLimit != -1) {
            switch (monthToLimit) {
                case 1:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    break;
                case 2:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    break;
                case 3:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    break;
                case 4:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    break;
                case 5:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    break;
                case 6:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    break;
                case 7:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt6).setVisible(false);
                    break;
                case 8:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt6).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt7).setVisible(false);
                    break;
                case 9:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt6).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt7).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt8).setVisible(false);
                    break;
                case 10:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt6).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt7).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt8).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt9).setVisible(false);
                    break;
                case 11:
                    popup.getMenu().findItem(R.id.mnt0).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt1).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt2).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt3).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt4).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt5).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt6).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt7).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt8).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt9).setVisible(false);
                    popup.getMenu().findItem(R.id.mnt10).setVisible(false);
                    break;
            }
        }
    }

    /**
     * Callback for a confirmed choice. The month follows Calendar's 0-based numbering and the day
     * is the day of month.
     */
    public interface OnDateChosenListener {
        void onDateChosen(int month, int day);
    }
}
