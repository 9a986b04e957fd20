package contextwrap;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Gives an activity its base context: the app's locale (its texts are written in US English),
 * wrapped for ViewPump so that the Calligraphy default font set up in util.App applies.
 */
public class LocaleContextWrapper {

    private static final Locale APP_LOCALE = Locale.US;

    public static Context wrap(Context context) {
        Context localized = context;
        Configuration current = context.getResources().getConfiguration();
        if (!APP_LOCALE.equals(current.locale)) {
            Configuration configuration = new Configuration(current);
            configuration.setLocale(APP_LOCALE);
            localized = context.createConfigurationContext(configuration);
        }
        return ViewPumpContextWrapper.wrap(localized);
    }
}
