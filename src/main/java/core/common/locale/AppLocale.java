package core.common.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.WeakHashMap;

import app.util.MusicPreference;

/**
 * The app's language: English when the "use English" setting is on, else the system's. Each
 * activity remembers the locale it was created with and is recreated on resume when that changed.
 */
public final class AppLocale {

    private static final WeakHashMap<Activity, Locale> ACTIVITY_LOCALES = new WeakHashMap<>();

    private AppLocale() {
    }

    public static Locale getLocale() {
        if (MusicPreference.getInstance().isUseEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /** The context with the app locale, for attachBaseContext. */
    public static Context wrap(Context context) {
        return context.createConfigurationContext(adjust(context.getResources().getConfiguration()));
    }

    /** A copy of the configuration with the app locale. */
    public static Configuration adjustConfiguration(Activity activity, Configuration configuration) {
        return adjust(configuration);
    }

    private static Configuration adjust(Configuration configuration) {
        Configuration adjusted = new Configuration(configuration);
        adjusted.setLocale(getLocale());
        return adjusted;
    }

    public static void init(Activity activity, Bundle savedInstanceState) {
        ACTIVITY_LOCALES.put(activity, getLocale());
    }

    /** Recreates the activity when the app locale changed since it was created. */
    public static void resume(Activity activity) {
        Locale locale = getLocale();
        Locale created = ACTIVITY_LOCALES.get(activity);
        if (created != null && !created.equals(locale)) {
            ACTIVITY_LOCALES.put(activity, locale);
            activity.recreate();
        }
    }

    public static void release(Activity activity) {
        ACTIVITY_LOCALES.remove(activity);
    }

    /** Applies the stored choice: the activity is recreated now, the others when they resume. */
    public static void switchLanguage(Activity activity) {
        resume(activity);
    }
}
