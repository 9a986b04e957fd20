/*
 * Gathers stateless helpers that the screens call directly: TalkBack focus and state, window
 * titles, asset file descriptors, and duration and countdown texts in both a shown and a spoken
 * form. It also turns blank-line-separated paragraphs into TextViews. The shown clock texts pass
 * through formatClock and the spoken ones through spokenTime, and callers clamp negative times to
 * zero before either is reached.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for accessibility, titles, time texts and plain-text layout.
 */
public class CommonUtils {

    /**
     * Moves the TalkBack focus to the view, so it is read next. A null view is ignored.
     */
    public static void focusTalkbackOn(View view) {
        if (view == null)
            return;
        // The action moves the accessibility focus; the focused event makes services announce the
        // view.
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * True while a screen reader (touch exploration) is on.
     */
    public static boolean isTalkbackActive(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration is checked too, since other accessibility services can enable the
        // manager without a screen reader.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * The window title, which accessibility services announce; the Toolbar text is set by callers.
     */
    public static void setActivityTitle(Activity act, String title) {
        if (act != null && title != null)
            act.setTitle(title);
    }

    public static AssetFileDescriptor getAudioFromAssets(Context context, String path) throws IOException {
        // openFd throws an IOException for a missing asset and for one stored compressed, so the
        // caller must handle it.
        return context.getAssets().openFd(path);
    }

    /**
     * Today at 00:00:00.000.
     */
    public static Calendar getCalendarJustForDate() {
        // Keeps the current date in the default time zone and clears only the time fields.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * For example 80 gives "1 h 20 min" and 20 gives "20 min".
     */
    public static String getDurationFromMinutes(Context context, int minutes) {
        // Tracing 80 gives hours 1 and mins 20; 120 gives "2 h" from the mins == 0 branch, and 0
        // gives "0 min".
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours == 0)
            return mins + " " + context.getString(R.string.min_short);
        if (mins == 0)
            return hours + " " + context.getString(R.string.hour_short);
        return hours + " " + context.getString(R.string.hour_short) + " " + mins + " " + context.getString(R.string.min_short);
    }

    /**
     * The spoken form, for example "1 hour 20 minutes".
     */
    public static String getDurationFromMinutesTalkback(Context context, int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0)
            sb.append(context.getResources().getQuantityString(R.plurals.talkback_hours, hours, hours));
        // Minutes are also written when hours is 0, so 0 gives zero minutes rather than an empty
        // text, while 120 gives only the hours.
        if (mins > 0 || hours == 0) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(context.getResources().getQuantityString(R.plurals.talkback_minutes, mins, mins));
        }
        return sb.toString();
    }

    /**
     * The position of a Calendar weekday in Constants.days (Monday 0 ... Sunday 6). For n above 7
     * it gives n - 2, so a day of month plus one gives that day's position in
     * Constants.labels_days_numbers.
     */
    public static int getNumberDayOfWeek(int day) {
        if (day == Calendar.SUNDAY)
            return 6;
        // Calendar numbers Sunday 1 through Saturday 7, so Monday 2 becomes 0 and Saturday 7
        // becomes 5.
        return day - 2;
    }

    /**
     * For example 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public static String getTimeRemainingString(long millisLeft) {
        // toSeconds truncates, so 65999 also gives "01:05"; a negative value shows "00:00".
        return formatClock(TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millisLeft)));
    }

    public static String getTimeRemainingString(int duration, int position) {
        // The cast makes the subtraction long; a position past the duration gives a negative
        // value, shown as "00:00".
        return getTimeRemainingString((long) duration - position);
    }

    public static String getTimeString(int positionMs) {
        return formatClock(TimeUnit.MILLISECONDS.toSeconds(Math.max(0, positionMs)));
    }

    public static String getTimeRemainedTalkback(Context context, long millisLeft) {
        return context.getString(R.string.talkback_time_remaining, spokenTime(context, millisLeft));
    }

    public static String getTimeRemainedTalkback(Context context, int duration, int position) {
        return getTimeRemainedTalkback(context, (long) duration - position);
    }

    public static String getTimeTalkback(Context context, int positionMs) {
        return context.getString(R.string.talkback_time_passed, spokenTime(context, positionMs));
    }

    /**
     * True on whole ten-second marks of the countdown, such as 4:50 or 4:40.
     */
    public static boolean millisLeftIsDividibleByTen(long millisLeft) {
        // Truncation makes this true for the whole second from 290000 through 290999; any value
        // from -999 to 999 truncates to 0 and is true as well.
        return TimeUnit.MILLISECONDS.toSeconds(millisLeft) % 10 == 0;
    }

    /**
     * Lays a plain text out as paragraphs, one TextView per block of lines between blank lines.
     */
    public static void setTextsInLayout(Context context, LinearLayout layout, String text, int textSizeRes, int marginRes, int colorRes) {
        if (text == null)
            return;
        int margin = context.getResources().getDimensionPixelSize(marginRes);
        // Both pixel sizes are used as they are; the text size is set in pixels below, so it is
        // not scaled a second time.
        float size = context.getResources().getDimensionPixelSize(textSizeRes);
        // Windows line ends become plain line feeds first, so the split sees blank lines. A blank
        // line may hold spaces, and several blank lines in a row make a single break.
        String[] paragraphs = text.replace("\r\n", "\n").split("\n\\s*\n");
        for (String paragraph : paragraphs) {
            String p = paragraph.trim();
            // Skips empty pieces, such as the one a leading blank line leaves.
            if (p.isEmpty())
                continue;
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only top and side margins are set, so each paragraph's top margin spaces it from the
            // one above.
            params.setMargins(margin, margin, margin, 0);
            tv.setLayoutParams(params);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tv.setTextColor(ContextCompat.getColor(context, colorRes));
            tv.setText(p);
            layout.addView(tv);
        }
    }

    /**
     * Hours appear only when non-zero: 59 gives "00:59" and 3600 gives "1:00:00". Locale.US keeps
     * the digits ASCII on any device locale.
     */
    private static String formatClock(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private static String spokenTime(Context context, long millis) {
        // Minutes are not split into hours, so 3725000 is spoken as 62 minutes and 5 seconds; both
        // parts are always given, even at zero.
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);
        return context.getResources().getQuantityString(R.plurals.talkback_minutes, minutes, minutes) + " "
                + context.getResources().getQuantityString(R.plurals.talkback_seconds, seconds, seconds);
    }
}
