/*
 * Routes the application's base context, its configuration changes and its application context
 * through a LocalizationApplicationDelegate from the localizationactivity library.
 */
package com.syvovik.queqselfservice.activity

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate

class SelfServiceApplication : Application() {

    var localizationDelegate = LocalizationApplicationDelegate(this)

    override fun attachBaseContext(base: Context?) {
        // The delegate receives the base context before the framework attaches it, so the app
        // works with whatever context the delegate returns.
        super.attachBaseContext(localizationDelegate.attachBaseContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        localizationDelegate.onConfigurationChanged(this)
    }

    /**
     * Callers get the delegate's version of the application context rather than the plain one from
     * super.
     */
    override fun getApplicationContext(): Context? {
        return localizationDelegate.getApplicationContext(super.getApplicationContext())
    }
}
