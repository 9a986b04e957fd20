/*
 * Application class that installs MultiDex, sets Lato-Regular as the default font by adding a
 * Calligraphy interceptor to ViewPump, and registers an AppLifecycleListener on the process
 * lifecycle. It also holds process-wide state behind plain getters and setters: an open flag, an
 * audio-playing flag and the session start time. The listener writes the open flag and the start
 * time on each foreground and background change.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class App extends MultiDexApplication {

    private boolean appOpen = false;
    private boolean audioPlaying = false;
    /**
     * -1 means no session has started yet; the listener skips logging a session end while the
     * field still holds this value.
     */
    private long session_start_time = -1;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public long getSession_start_time() {
        return session_start_time;
    }

    public boolean isAudioPlaying() {
        return audioPlaying;
    }

    public boolean isRunning() {
        return appOpen;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig calligraphyConfig = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(
                ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(calligraphyConfig))
                .build()
        );

        // Passes the application context so that the listener's casts to App succeed.
        AppLifecycleListener listener = new AppLifecycleListener(getApplicationContext());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(listener);
    }

    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }

    public void setRunning(boolean appOpen) {
        this.appOpen = appOpen;
    }

    public void setSession_start_time(long session_start_time) {
        this.session_start_time = session_start_time;
    }

}
