/*
 * Re-arms each reminder that is still switched on, whenever this receiver gets any broadcast, by
 * calling that reminder's toggle with true. Reminders that are off are left untouched.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ReminderScheduler;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent i) {
		if(ReminderScheduler.isPracticeReminderActive(ctx))
			ReminderScheduler.togglePracticeReminder(ctx, true);
		if(ReminderScheduler.isCheckReminderActive(ctx))
			ReminderScheduler.toggleCheckReminder(ctx, true);
		if(ReminderScheduler.isTrackReminderActive(ctx))
			ReminderScheduler.toggleTrackReminder(ctx, true);
		if(ReminderScheduler.isMasteryReminderActive(ctx))
			ReminderScheduler.toggleMasteryReminder(ctx, true);
	}
}
