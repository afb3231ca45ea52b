/*
 * Sets up and tears down the state the Robolectric tests rely on. The constructor starts a
 * QueueServer, points URLRequest.SERVER_URL at it, and resets the printer's static connected flag
 * and the log; close undoes this. Screens are started through start so that close can destroy
 * them. waitFor drives the main looper while background threads work. The other helpers read the
 * screens, the dialogs and the BixolonPrinter log that the assertions check. A test creates one
 * Kiosk per case and calls logIn before starting a screen that needs a session.
 */
package com.syvovik.queqselfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvovik.datamodel.M_Login;
import com.syvovik.helper.BixolonPrinterApi;
import com.syvovik.helper.Service;
import com.syvovik.helper.SharedPref;
import com.syvovik.helper.URLRequest;
import com.syvovik.queqselfservice.activity.QueueActivity;
import com.syvovik.stub.QueueServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the queue server stand-in on a free loopback port, a logged-in kiosk,
 * a bonded printer, waiting on the app's background work, and the ticket read from the printer
 * stand-in's log.
 */
public class Kiosk {
    public static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
    public QueueServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    public Kiosk() throws Exception {
        server = new QueueServer().begin();
        // SERVER_URL is static, so every server call in the app goes to this server until close
        // clears it.
        URLRequest.SERVER_URL = server.url();
        // Static state outlives a test, so a printer connected in one test would otherwise count
        // as connected in the next.
        BixolonPrinterApi.connectedPrinter = false;
        // ticket and printerLog read this log, so it must hold only this test's entries.
        ShadowLog.clear();
    }

    /** Records what BixolonPrinterApi tells its screen. */
    public static class Statuses implements BixolonPrinterApi.ConnectPrinterCallback {
        public final List<String> seen = new ArrayList<>();

        public void onConnectPrinterError(int status) {
            // Recorded as text such as error 1000 or success 1200, so tests can check with
            // contains.
            seen.add("error " + status);
        }

        public void onConnectPrinterSuccess(int status) {
            seen.add("success " + status);
        }
    }

    /** Pauses every screen started here (which stops the printer polling) and the server. */
    public void close() {
        for (ActivityController<?> controller : started) {
            // Skips screens that are already destroyed, for example by the test itself.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        server.stop();
        // Reset so that a later call doesn't go to the stopped server.
        URLRequest.SERVER_URL = "";
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a login as LoginActivity does after the server accepts it. */
    public void logIn() {
        // Asks the running server, so the user token stored below is one it accepts.
        M_Login login = Service.reqLogin("staff1", "secret1", "1234", app());
        SharedPref pref = new SharedPref(app());
        pref.insertUserTokenSocket("staff1");
        pref.insertBoardToken("1234");
        pref.insertUserToken(login.getUser_token());
        pref.insertDataLogin(new Gson().toJson(login));
    }

    public static void bondPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_ADDRESS);
        // Makes the adapter report this one device as bonded.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    public <T extends Activity> ActivityController<T> start(Class<T> type) {
        return start(Robolectric.buildActivity(type));
    }

    public <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        // Recorded before setup, so close still tears the screen down if a later step fails.
        started.add(controller);
        // setup runs create, start and resume, and makes the window visible.
        return controller.setup();
    }

    /** Starts the activity that the given one started last. */
    public Activity startNext(Activity from) throws Exception {
        // Takes the last started intent off the queue. The new activity gets that same intent and
        // is recorded for close.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent)).get();
    }

    /** Starts the kiosk screen and waits for the board and its services. */
    public QueueActivity startKiosk() {
        return boardShown(start(QueueActivity.class).get());
    }

    public static QueueActivity boardShown(QueueActivity activity) {
        // The name comes from the board detail call and the rows from the service list, so both
        // server answers have arrived and been shown.
        waitFor("the board and its services", () -> text(activity, R.id.tvBoardName).length() > 0
                && ((RecyclerView) activity.findViewById(R.id.recyclerService)).getChildCount() > 0);
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Uses a 20 s deadline. Each round idles the main looper so results posted from background
        // threads run, checks the condition, then sleeps 20 ms to let those threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("waited in vain for " + what);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void writeConfig(String name, String config) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/config");
        // This is the folder StorageManager and ConfigData read from; mkdirs does nothing when it
        // already exists.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The alert shown last, leaving out progress dialogs. */
    public static AlertDialog alert() {
        return dialog(AlertDialog.class);
    }

    /** The dialog of that type shown last; an AlertDialog is no progress dialog. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // ProgressDialog extends AlertDialog, so it must be left out explicitly even when
            // AlertDialog is asked for.
            if (type.isInstance(dialogs.get(i)) && !(dialogs.get(i) instanceof ProgressDialog)) {
                return type.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for the language sheet, checks the languages it offers, and taps one of them. */
    public static void chooseLanguage(String offered, String name) {
        // The latest dialog must be the bottom sheet with its rows bound, not just any dialog.
        waitFor("the language sheet", () -> !ShadowDialog.getShownDialogs().isEmpty()
                && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerLanguage)).getChildCount() > 0);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerLanguage);
        StringBuilder names = new StringBuilder();
        View chosen = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            String rowName = ((TextView) rows.getChildAt(i).findViewById(R.id.textLangName)).getText().toString();
            // Builds a comma list with no leading comma; rows TH and EN would give TH,EN.
            names.append(i == 0 ? "" : ",").append(rowName);
            if (rowName.equals(name)) {
                chosen = rows.getChildAt(i);
            }
        }
        // Checks the whole offer, in order, before tapping.
        assertEquals(offered, names.toString());
        chosen.performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The print commands that the printer stand-in got, in order. */
    public static List<String> ticket() {
        // Print commands are logged at INFO. The tests read scans at DEBUG and lost connections at
        // WARN from the same tag.
        return printerLog(Log.INFO);
    }

    public static List<String> printerLog(int level) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BixolonPrinter")) {
            if (item.type == level) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
