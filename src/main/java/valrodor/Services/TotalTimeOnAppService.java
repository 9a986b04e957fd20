package valrodor.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;

/**
 * Counts the time spent in the app: it runs from Act_start's first onStart until Act_start
 * finishes, and then adds that time to the total kept in the preference "total_time_on_app"
 * (seconds).
 */
public class TotalTimeOnAppService extends Service {

    private static final String PREF_TOTAL_TIME = "total_time_on_app";

    private final IBinder binder = new LocalBinder();
    private long startElapsed;

    public class LocalBinder extends Binder {
        public TotalTimeOnAppService getService() {
            return TotalTimeOnAppService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startElapsed = SystemClock.elapsedRealtime();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        long seconds = (SystemClock.elapsedRealtime() - startElapsed) / 1000;
        long total = AppUtils.getSharedPreferences(this).getLong(PREF_TOTAL_TIME, 0) + seconds;
        AppUtils.getSharedPreferencesEditor(this).putLong(PREF_TOTAL_TIME, total).apply();
        super.onDestroy();
    }
}
