/*
 * Entry screen that prepares app state and then routes to the license screen on first run or to
 * Act_start otherwise. onCreate runs StartupInitializer before super.onCreate, cancels
 * notifications, and marks the app open with audio stopped. It also creates notification channels
 * and saves default images once behind the "added_ml_default_images" flag. onResume checks Google
 * Play services: when they are missing it may show a resolution dialog but routes on anyway; when
 * present it calls ToolSettings.getTools with this screen as the ActionCallback whose callback
 * routes on. Back is ignored.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.AnalyticsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ActionCallback;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.App;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import startup.StartupInitializer;

public class Act_splash extends AppCompatActivity implements ActionCallback {

    /**
     * Passed as the request code when the Play services error dialog is shown.
     */
    private final static int REQ_PLAYAPK_NEEDED = 12333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so startup setup runs ahead of the activity's own creation
        // steps.
        StartupInitializer.initialize(Act_splash.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        // que cancele todas las notificaciones
        // así se quitan los iconos de la barra notificación
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        MindfulHelpers.setAppOpen(getApplication());
        MindfulHelpers.setAudioPlaying(getApplication(), false);

        MindfulHelpers.createNotificationChannel(getApplicationContext());

        // notificación del propio sistema
        MindfulHelpers.createSystemNotificationChannel(getApplicationContext());

        AnalyticsManager.trackScreen("22", 6, true, false);

        // The flag is written only after saving, so the default images are added once. If saving
        // throws, the flag stays false and a later launch tries again.
        if (!AppUtils.getSharedPreferencesBoolean(Act_splash.this, "added_ml_default_images", false)) {
            MindfulHelpers.saveDefaultImages(getApplicationContext());
            AppUtils.getSharedPreferencesEditor(Act_splash.this).putBoolean("added_ml_default_images", true).apply();
        }

        ((App)getApplication()).setRunning(true);
    }

    @Override
    protected void onResume() {
        // Is there, at least, Google Play Services?
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(Act_splash.this);
        // Any result other than SUCCESS takes this branch, and a dialog is shown only when the
        // error is user-resolvable.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(Act_splash.this, result,
                        REQ_PLAYAPK_NEEDED).show();
            }
            // si no le puede instalar nada simplemente se salta y se sigue la aplicación
            splashProcedure();
        } else {
            // This screen is passed both as the activity and as the ActionCallback whose callback
            // continues routing.
            ToolSettings.getTools(this, getApplicationContext(), this);
        }
        super.onResume();
    }

    @Override
    public void callback() {
        // Skips routing when the screen is already finishing, so a late callback does not start a
        // second screen.
        if (!isFinishing()) {
            splashProcedure();
        }
    }

    public void splashProcedure() {
        // Both branches start the next screen and finish this one, so the splash is not left on
        // the back stack.
        if (AppUtils.isFirstTimeApp(getApplicationContext())) {
            startActivity(new Intent(getApplicationContext(), Act_license_agreement.class));
            finish();
        } else {
            Intent act_start = new Intent(getApplicationContext(), Act_start.class);
            // Extras that launched the splash are forwarded to Act_start; a launch without extras
            // adds none.
            if (getIntent().getExtras() != null) {
                act_start.putExtras(getIntent().getExtras());
            }
            startActivity(act_start);
            finish();
        }
    }

    /**
     * Back is swallowed so the splash cannot be left before routing.
     */
    @Override
    public void onBackPressed() {}
}
