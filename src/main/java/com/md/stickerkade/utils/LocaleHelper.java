package com.md.stickerkade.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the saved language ("language" in the "Settings" preferences) to a context's resources,
 * and to the application's, so that the screens opened afterwards show it too.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
