/*
 * Robolectric tests of the login screen, which shows its form only when no user token is stored,
 * and of how QueueActivity applies its config file. Each test gets a new Kiosk in setUp and closes
 * it in tearDown. Tests of the queue screen put their files on external storage first, then call
 * kiosk.logIn, then start the screen, so the screen finds the files when it opens.
 */
package com.syvovik.queqselfservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.helper.SharedPref;
import com.syvovik.queqselfservice.activity.LoginActivity;
import com.syvovik.queqselfservice.activity.QueueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, and the kiosk screen's config. */
@RunWith(RobolectricTestRunner.class)
public class StartAndConfigTest {
    private Kiosk kiosk;

    @Before
    public void setUp() throws Exception {
        kiosk = new Kiosk();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when a test fails, so the Kiosk is closed after every
        // test.
        kiosk.close();
    }

    @Test
    public void withoutTokenTheLoginFormShows() {
        LoginActivity login = kiosk.start(LoginActivity.class).get();

        assertFalse(login.isFinishing());
        // Something is started for result here, but by an implicit intent, so its component is
        // null and no screen of the app is opened.
        assertNull(shadowOf(login).getNextStartedActivityForResult().intent.getComponent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btLogin2).getVisibility());
        assertEquals("Ver 1.0.0", Kiosk.text(login, R.id.tvVersion2));
        assertEquals("ไทย", Kiosk.text(login, R.id.textLang));
        for (int id : new int[]{R.id.etUsername2, R.id.btLogin2, R.id.textLang}) {
            TextView view = login.findViewById(id);
            // lineSpacingExtra is read back in pixels, so a spacing of -5 dp becomes -5 × density.
            // At density 1 that is -5.0, and at density 2 it is -10.0, within 0.01.
            assertEquals(-5 * login.getResources().getDisplayMetrics().density, view.getLineSpacingExtra(), 0.01f);
            // Robolectric's legacy typeface shadow keeps the asset path as the family name, so
            // this checks that each view's font was loaded from that asset.
            assertEquals("fonts/RSU_Regular.ttf", ((ShadowLegacyTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void withTokenTheKioskOpensAndTheLoginCloses() {
        // With a token already stored, the login screen finishes at once and opens QueueActivity
        // instead of its form.
        new SharedPref(Kiosk.app()).insertUserToken("stored-token");

        LoginActivity login = kiosk.start(LoginActivity.class).get();

        assertTrue(login.isFinishing());
        assertEquals(QueueActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDefaultConfigIsWrittenOutAndAppliedWithTheBanner() throws Exception {
        File banners = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/ads_top");
        banners.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(banners, "banner.png"))) {
            // Any decodable image will do here: its presence in ads_top is what makes the top
            // banner visible and gives it a drawable.
            Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        kiosk.logIn();
        QueueActivity queue = kiosk.startKiosk();

        // This test writes no config of its own, so the file read back here is the default one
        // written out by the kiosk.
        File written = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/config/data.txt");
        String config = new String(Files.readAllBytes(written.toPath()), "UTF-8");
        assertTrue(config, config.contains("\"print\": \"normal\""));
        assertEquals("normal", new SharedPref(queue).getPrintStyle());
        View buttonQueue = queue.findViewById(R.id.layoutButtonQueue);
        assertEquals(View.VISIBLE, buttonQueue.getVisibility());
        // The margin is compared in raw pixels, as the layout params hold it.
        assertEquals(16, ((RelativeLayout.LayoutParams) buttonQueue.getLayoutParams()).bottomMargin);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) queue.findViewById(R.id.rlBackground).getBackground()).getColor());
        assertEquals("1.0.0", Kiosk.text(queue, R.id.tvVersion));
        ImageView banner = queue.findViewById(R.id.imgBannerTop);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getDrawable() != null);
    }

    @Test
    public void aConfigWithoutSubmitButtonHidesIt() throws Exception {
        // This config turns the submit button off and sets the print style to short. No banner
        // image is written in this test, so the top banner stays INVISIBLE.
        Kiosk.writeConfig("kiosk.txt", "{\"success\": true, \"print\": \"short\", \"submit_queue_show\": false,"
                + " \"queue_button\": \"#000000\", \"list_service\": \"#820024\"}");
        kiosk.logIn();

        QueueActivity queue = kiosk.startKiosk();

        assertEquals(View.GONE, queue.findViewById(R.id.layoutButtonQueue).getVisibility());
        assertEquals(View.INVISIBLE, queue.findViewById(R.id.imgBannerTop).getVisibility());
        assertEquals("short", new SharedPref(queue).getPrintStyle());
    }

    @Test
    public void aConfigThatDoesNotParseShowsWhyAndCloses() throws Exception {
        // The JSON stops after a key, so parsing it fails.
        Kiosk.writeConfig("kiosk.txt", "{\"success\": true, \"print\": ");
        kiosk.logIn();

        QueueActivity queue = kiosk.start(QueueActivity.class).get();

        AlertDialog alert = Kiosk.alert();
        String message = Kiosk.message(alert);
        assertTrue(message, message.startsWith("The config file can't be read"));
        // A good kiosk shows its board within three printer scans; the screen waits twice that.
        Kiosk.waitFor("six printer scans", () -> Kiosk.printerLog(Log.DEBUG).size() >= 6);
        assertTrue(alert.isShowing());
        // The empty board name and the empty service list show that nothing was loaded while the
        // alert was up.
        assertEquals("", Kiosk.text(queue, R.id.tvBoardName));
        assertEquals(0, ((RecyclerView) queue.findViewById(R.id.recyclerService)).getChildCount());
        // The negative button closes the screen; waitFor polls until the activity is finishing.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Kiosk.waitFor("the screen to close", queue::isFinishing);
    }
}
