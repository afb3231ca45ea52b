/*
 * Drives the login and kiosk screens end to end through Robolectric, against a server held by the
 * Kiosk fixture on a loopback port. Each test gets a fresh Kiosk in setUp and closes it in
 * tearDown; tests that need a session call kiosk.logIn before starting QueueActivity. Results that
 * arrive asynchronously (server replies, activities finishing, socket icons) are awaited with
 * Kiosk.waitFor instead of being asserted at once. Outcomes are read back from SharedPref, from
 * the next started intent, from the shown dialogs, and from the update reports the server has
 * collected.
 */
package com.syvovik.queqselfservice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvovik.helper.SharedPref;
import com.syvovik.helper.URLRequest;
import com.syvovik.queqselfservice.activity.LoginActivity;
import com.syvovik.queqselfservice.activity.QueueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the queue server: run against its stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * A new fixture for each test, so no server state or saved login carries over.
     */
    private Kiosk kiosk;

    @Before
    public void setUp() throws Exception {
        kiosk = new Kiosk();
    }

    @After
    public void tearDown() {
        kiosk.close();
    }

    private LoginActivity submitLogin(String password) {
        // Fills in the username, password and pincode, then clicks login and returns without
        // waiting, so each caller chooses what to wait for.
        LoginActivity login = kiosk.start(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.etUsername2)).setText("staff1");
        ((EditText) login.findViewById(R.id.etPassword2)).setText(password);
        ((EditText) login.findViewById(R.id.etPincode2)).setText("1234");
        login.findViewById(R.id.btLogin2).performClick();
        return login;
    }

    @Test
    public void loginSavesTheLoginAndOpensTheKiosk() {
        // The server accepts "secret1" for staff1.
        LoginActivity login = submitLogin("secret1");

        Kiosk.waitFor("the kiosk to open", login::isFinishing);
        // Once the reply arrives, the login screen finishes and starts QueueActivity.
        assertEquals(QueueActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPref pref = new SharedPref(login);
        // The saved token is 32 characters long, the socket token holds the username, the board
        // token holds the pincode, and the saved login data contains the token.
        assertEquals(32, pref.getUserToken().length());
        assertEquals("staff1", pref.getUserTokenSocket());
        assertEquals("1234", pref.getBoardToken());
        assertTrue(pref.getDataLogin().contains(pref.getUserToken()));
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        LoginActivity login = submitLogin("wrong");

        // Waits until more than one dialog has been shown, then reads the message of the latest
        // alert.
        Kiosk.waitFor("the refusal", () -> ShadowDialog.getShownDialogs().size() > 1);
        assertEquals("Invalid username, password or pincode", Kiosk.message(Kiosk.alert()));
        assertFalse(login.isFinishing());
        // A refused login saves no token.
        assertEquals("", new SharedPref(login).getUserToken());
    }

    @Test
    public void offlineTheLoginSaysNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) Kiosk.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the alert appears at once without a wait, and the login screen
        // stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoginActivity login = submitLogin("secret1");

        assertEquals("No Internet", Kiosk.message(Kiosk.alert()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theServerSwitchSavesTheModeAndPicksItsEndpoints() {
        LoginActivity login = kiosk.start(LoginActivity.class).get();
        // A long click on the logo opens the server-mode dialog, with production checked by
        // default.
        login.findViewById(R.id.ivLogoQueue2).performLongClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbProduction)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.rbDemo)).setChecked(true);
        dialog.findViewById(R.id.btSelect).performClick();

        // The mode is saved in the uppercase form that getEndpoint switches on, and the version
        // label gains the "Demo" prefix.
        assertEquals("DEMO", new SharedPref(login).getServerMode());
        assertEquals("Demo 1.0.0", Kiosk.text(login, R.id.tvVersion2));
        // Because SERVER_URL points at the fixture's server, the host comes from it and the demo
        // path is added to it.
        assertEquals(kiosk.server.url() + "/Service_v3/Staff_v2/", URLRequest.getEndpoint(login));
        LoginActivity loggedIn = submitLogin("secret1");
        Kiosk.waitFor("the login on the demo endpoints", loggedIn::isFinishing);
    }

    @Test
    public void theLoginLanguageIsSavedAndReloadsTheForm() {
        LoginActivity login = kiosk.start(LoginActivity.class).get();
        // Preset to "en" so that choosing Thai is a real change that reloads the form.
        new SharedPref(login).setLanguageCode("en");
        login.findViewById(R.id.lineSelectLanguage).performClick();

        Kiosk.chooseLanguage("ไทย,English,日本語", "ไทย");

        SharedPref pref = new SharedPref(login);
        assertEquals("th", pref.getLanguageCode());
        assertEquals("ไทย", Kiosk.text(login, R.id.textLang));
        // The hint and the button text are reloaded in Thai, which shows that the form is rebuilt
        // and not only the language label.
        assertEquals("ชื่อผู้ใช้", ((EditText) login.findViewById(R.id.etUsername2)).getHint().toString());
        assertEquals("เข้าสู่ระบบ", Kiosk.text(login, R.id.btLogin2));
    }

    @Test
    public void theKioskShowsItsBoardAndServicesInGroups() {
        kiosk.logIn();
        // Needs the saved login from kiosk.logIn; without it the kiosk goes back to the login, as
        // anInvalidTokenClearsTheLoginAndGoesBackToIt shows.
        QueueActivity queue = kiosk.startKiosk();

        assertEquals("Central Branch", Kiosk.text(queue, R.id.tvBoardName));
        assertEquals("Service Hall, 1st floor", Kiosk.text(queue, R.id.tvLocation));
        RecyclerView services = queue.findViewById(R.id.recyclerService);
        // Five services come back; the first is in Thai with a waiting count of 2, and rows 0 and
        // 1 share a prefix group, so only row 2 shows a header.
        assertEquals(5, services.getAdapter().getItemCount());
        assertEquals("ฝาก-ถอนเงิน", rowText(queue, 0, R.id.tvNameService));
        assertEquals("รอ 2 คิว", rowText(queue, 0, R.id.tvWaitingQueue));
        assertEquals(android.view.View.GONE, row(queue, 1).findViewById(R.id.layoutPrefix).getVisibility());
        assertEquals(android.view.View.VISIBLE, row(queue, 2).findViewById(R.id.layoutPrefix).getVisibility());
    }

    @Test
    public void anInvalidTokenClearsTheLoginAndGoesBackToIt() {
        SharedPref pref = new SharedPref(Kiosk.app());
        // The server rejects this token, so the kiosk clears both the token and the login data and
        // starts LoginActivity.
        pref.insertUserToken("expired");
        pref.insertDataLogin("{}");

        QueueActivity queue = kiosk.start(QueueActivity.class).get();

        Kiosk.waitFor("the way back to the login", queue::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", pref.getUserToken());
        assertEquals("", pref.getDataLogin());
    }

    @Test
    public void takingAQueueUpdatesItsGroupsWaitingCountLive() {
        kiosk.logIn();
        QueueActivity queue = kiosk.startKiosk();
        // Waits for the connected icon before taking a queue, so the updated count can reach the
        // screen over the socket.
        Kiosk.waitFor("the connection icon", () -> icon(queue, R.drawable.wifi_conect));

        row(queue, 0).findViewById(R.id.layoutItem).performClick();
        // Selecting row 0 and pressing the queue button raises that group's count from 2 to 3,
        // while row 2, in another group, stays at 0.
        queue.findViewById(R.id.btQueue).performClick();

        Kiosk.waitFor("the new count", () -> rowText(queue, 0, R.id.tvWaitingQueue).equals("รอ 3 คิว"));
        assertEquals("รอ 0 คิว", rowText(queue, 2, R.id.tvWaitingQueue));
        // Stopping the server must switch the icon to the disconnected one.
        kiosk.server.stop();
        Kiosk.waitFor("the lost connection icon", () -> icon(queue, R.drawable.wifi_notconnect));
    }

    @Test
    public void logOutRemovesTheTokenAndReturnsToTheLogin() {
        kiosk.logIn();
        QueueActivity queue = kiosk.startKiosk();

        // A long click on the version label asks to log out, and the positive button confirms.
        queue.findViewById(R.id.tvVersion).performLongClick();
        Kiosk.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Kiosk.waitFor("the login", queue::isFinishing);

        assertEquals("", new SharedPref(queue).getUserToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theKioskLanguageRestartsTheScreenInIt() throws Exception {
        kiosk.logIn();
        QueueActivity queue = kiosk.startKiosk();

        // A long click on the board name opens the language list; choosing English saves "en" and
        // finishes the screen, so it must be started again to check the result.
        queue.findViewById(R.id.tvBoardName).performLongClick();
        Kiosk.chooseLanguage("ไทย,English,日本語", "English");

        assertTrue(queue.isFinishing());
        assertEquals("en", new SharedPref(queue).getLanguageCode());
        QueueActivity restarted = Kiosk.boardShown((QueueActivity) kiosk.startNext(queue));
        assertEquals(Locale.ENGLISH, restarted.getCurrentLanguage());
        // The restarted screen shows the service names and waiting text in English.
        assertEquals("Deposit and withdrawal", rowText(restarted, 0, R.id.tvNameService));
        assertEquals("Waiting 2", rowText(restarted, 0, R.id.tvWaitingQueue));
    }

    @Test
    public void aNewerVersionIsDownloadedReportedAndInstalled() {
        // The server offers 1.1.0, which is newer than the running 1.0.0, so starting the kiosk
        // raises the update alert.
        kiosk.server.data.version.version = "1.1.0";
        kiosk.logIn();
        QueueActivity queue = kiosk.start(QueueActivity.class).get();

        Kiosk.waitFor("the update alert", () -> !ShadowDialog.getShownDialogs().isEmpty()
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(queue.getString(R.string.txt_update_version), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // In this alert the negative button is the one that goes ahead with the download.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Waits until the server has a report and an install intent has been started, because both
        // follow the download.
        Kiosk.waitFor("the install", () -> !kiosk.server.updateReports.isEmpty() && shadowOf(queue).peekNextStartedActivity() != null);
        JsonObject report = kiosk.server.updateReports.get(0);
        assertEquals("download success", report.get("status").getAsString());
        assertEquals("1.1.0", report.get("version").getAsString());
        Intent install = shadowOf(queue).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("QueueSelfService.apk"));
        // After the download, the running version 1.0.0 is saved as the version to update from.
        assertEquals("1.0.0", new SharedPref(queue).getVersionUpdate());
    }

    @Test
    public void afterAnUpdateTheKioskReportsIt() {
        kiosk.logIn();
        // A saved update version that differs from the running 1.0.0 makes the kiosk report
        // "update success" with the running version, and then clear the saved value.
        new SharedPref(Kiosk.app()).insertVersionUpdate("0.9.0");

        kiosk.startKiosk();

        Kiosk.waitFor("the report", () -> !kiosk.server.updateReports.isEmpty());
        List<JsonObject> reports = kiosk.server.updateReports;
        assertEquals("update success", reports.get(0).get("status").getAsString());
        assertEquals("1.0.0", reports.get(0).get("version").getAsString());
        assertEquals("", new SharedPref(Kiosk.app()).getVersionUpdate());
    }

    private static android.view.View row(QueueActivity queue, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers use only visible positions.
        return ((RecyclerView) queue.findViewById(R.id.recyclerService)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(QueueActivity queue, int position, int id) {
        return ((TextView) row(queue, position).findViewById(id)).getText().toString();
    }

    private static boolean icon(QueueActivity queue, int drawable) {
        // The connection state is shown as the start compound drawable of the version label; it
        // may not be set yet, hence the null check.
        Drawable start = ((TextView) queue.findViewById(R.id.tvVersion)).getCompoundDrawables()[0];
        return start != null && shadowOf(start).getCreatedFromResId() == drawable;
    }
}
