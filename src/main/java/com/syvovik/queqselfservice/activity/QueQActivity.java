package com.syvovik.queqselfservice.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.syvovik.helper.SharedPref;
import com.syvovik.queqselfservice.R;

/**
 * Base of the app's screens: the stored settings (sharedPref), the storage permission, and the
 * transitions to the next and the previous screen.
 */
public class QueQActivity extends LocalizationActivity {
    private static final int REQUEST_STORAGE_PERMISSION = 1;

    public SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so subclasses can use it only after calling
        // super.onCreate.
        sharedPref = new SharedPref(this);
    }

    /**
     * Sets up the screen's views once its content is set; each screen adds its own.
     */
    public void init() {
    }

    /**
     * True when the app may write the kiosk's folders in external storage; otherwise asks for
     * the permission and returns false.
     */
    public boolean isStoragePermissionGranted() {
        // Before Android 6 the permission is granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer comes later, through onRequestPermissionsResult with
        // REQUEST_STORAGE_PERMISSION. False here does not mean denied.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        return false;
    }

    /**
     * Opens the next screen, sliding it up from the bottom.
     */
    public void bottomActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // overridePendingTransition must come right after the start call to apply to that
        // transition.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Goes back to an earlier screen, sliding it in from the left.
     */
    public void previousActivity(Intent intent, int requestCode) {
        // This starts a new instance of the earlier screen. The current one stays unless the
        // caller finishes it.
        startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Frees memory after a screen update or a print.
     */
    public void gc() {
        // System.gc() is only a request; the runtime may ignore it.
        System.gc();
    }
}
