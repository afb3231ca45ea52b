package com.akexorcist.localizationactivity.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import java.util.Locale;

/**
 * Stand-in for the localization library's activity (not served by any registry): an
 * AppCompatActivity that is created in the chosen language and can change it.
 */
public class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageSetting.apply(this, getCurrentLanguage());
        super.onCreate(savedInstanceState);
    }

    /**
     * The language used while none has been chosen.
     */
    public void setDefaultLanguage(Locale locale) {
        LanguageSetting.setDefaultLanguage(this, locale);
    }

    /**
     * Saves the language for the whole app and applies it to this activity's resources, so
     * views inflated from now on use it.
     */
    public void setLanguage(Locale locale) {
        // The library recreates the activity here; this stub does not.
        LanguageSetting.setLanguage(this, locale);
        LanguageSetting.apply(this, locale);
    }

    public Locale getCurrentLanguage() {
        return LanguageSetting.getLanguage(this);
    }
}
