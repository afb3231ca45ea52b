/*
 * One test starts a Kiosk and prints the queue server's URL and the Application class. It then
 * asks the package manager for the activity that answers the launcher intent, starts that activity
 * through the Kiosk and prints its visible views. The Kiosk is closed in finally, even when
 * starting fails.
 */
package com.syvovik.queqselfservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): the queue server stand-in on a free loopback port,
 * the Application, and the manifest's launcher activity, whose screen is printed.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Kiosk kiosk = new Kiosk();
        try {
            System.out.println("queue server: " + kiosk.server.url());
            System.out.println("application: " + Kiosk.app().getClass().getName());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(Kiosk.app().getPackageName());
            // Resolving the launcher intent finds the manifest's launcher activity, whatever its
            // class is; the same intent is then passed to the built activity.
            ResolveInfo info = Kiosk.app().getPackageManager().resolveActivity(launcher, 0);
            Activity activity = kiosk.start(Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)).get();
            System.out.println("screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            kiosk.close();
        }
    }

    /**
     * The view tree is printed depth first, with every child at the same indent, so the output is
     * a flat list. A view that is not VISIBLE is skipped along with all of its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it must be tested first; a field is printed by its hint.
        // For example, an empty field with the hint "Username" gives "[field: Username]".
        if (view instanceof EditText) {
            System.out.println(indent + "[field: " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A clickable TextView with the text "Login" prints as "[button: Login]". A TextView
            // with empty text prints nothing, but its children are still walked.
            String kind = view.isClickable() ? "button" : "text";
            System.out.println(indent + "[" + kind + ": " + ((TextView) view).getText() + "]");
        } else if (view instanceof ImageView) {
            System.out.println(indent + "[image]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
