package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the localization library's application delegate (not served by any registry):
 * applies the chosen language (LanguageSetting) to the application's contexts.
 */
public class LocalizationApplicationDelegate {
    private final Application application;

    public LocalizationApplicationDelegate(Application application) {
        this.application = application;
    }

    public Context attachBaseContext(Context base) {
        LanguageSetting.apply(base, LanguageSetting.getLanguage(base));
        return base;
    }

    public void onConfigurationChanged(Context context) {
        LanguageSetting.apply(context, LanguageSetting.getLanguage(context));
    }

    public Context getApplicationContext(Context applicationContext) {
        LanguageSetting.apply(applicationContext, LanguageSetting.getLanguage(application));
        return applicationContext;
    }
}
