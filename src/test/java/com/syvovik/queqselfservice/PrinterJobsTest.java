/*
 * Runs the kiosk screen against the local queue server and checks selection, queue submission and
 * printing through the BixolonPrinter log. It also checks how BixolonPrinterApi connects, polls,
 * reconnects and stops. Each test starts from a fresh Kiosk with a stored login and closes it
 * afterwards, so screens, server and static printer state don't carry over. Tests that print bond
 * the printer before starting the screen and wait for the connected icon. They then wait for
 * kickOutDrawer 1, which ends a ticket, before reading the commands.
 */
package com.syvovik.queqselfservice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.syvovik.adapter.ServiceItemAdapter;
import com.syvovik.helper.BixolonPrinterApi;
import com.syvovik.helper.SharedPref;
import com.syvovik.queqselfservice.activity.LoginActivity;
import com.syvovik.queqselfservice.activity.QueueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Selecting, taking a queue and printing the ticket, the printer's connection, the test print. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest {
    private Kiosk kiosk;

    @Before
    public void setUp() throws Exception {
        kiosk = new Kiosk();
        // Every test here needs a session, since QueueActivity loads the board with the stored
        // token.
        kiosk.logIn();
    }

    @After
    public void tearDown() {
        kiosk.close();
    }

    private QueueActivity kioskWithPrinter() {
        // Bonding first means the screen's printer search finds the device as soon as the screen
        // starts.
        Kiosk.bondPrinter();
        QueueActivity queue = kiosk.startKiosk();
        // The test without a printer shows that nothing is printed before this icon appears, so
        // printing tests wait for it.
        Kiosk.waitFor("the printer", () -> printerIcon(queue, R.drawable.printer_connect));
        return queue;
    }

    private static ServiceItemAdapter services(QueueActivity queue) {
        return (ServiceItemAdapter) ((RecyclerView) queue.findViewById(R.id.recyclerService)).getAdapter();
    }

    /**
     * Clicks the view holder already bound at that position. Idling lets the selection change and
     * any posted work settle before the next step.
     */
    private static void tap(QueueActivity queue, int position) {
        ((RecyclerView) queue.findViewById(R.id.recyclerService)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.layoutItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void takeQueue(QueueActivity queue, int position) {
        tap(queue, position);
        // There is no idle here; callers wait for the particular outcome they check instead.
        queue.findViewById(R.id.btQueue).performClick();
    }

    private static List<String> printedTicket() {
        // kickOutDrawer 1 is treated as the last command of a ticket, so the list is complete once
        // it appears.
        Kiosk.waitFor("the ticket", () -> Kiosk.ticket().contains("kickOutDrawer 1"));
        return Kiosk.ticket();
    }

    @Test
    public void aTapSelectsOneServiceAtATime() {
        QueueActivity queue = kiosk.startKiosk();

        // Selection is single: tapping 2 after 0 drops 0, and tapping 2 again clears it.
        tap(queue, 0);
        tap(queue, 2);
        assertEquals(Collections.singletonList(2), services(queue).getSelectedItems());
        tap(queue, 2);
        assertEquals(0, services(queue).getSelectedItemCount());
    }

    @Test
    public void withoutTheQueueButtonATapTakesTheQueue() throws Exception {
        // With submit_queue_show false, the tap itself submits the queue without the queue button.
        Kiosk.writeConfig("kiosk.txt", "{\"success\": true, \"print\": \"normal\", \"submit_queue_show\": false,"
                + " \"queue_button\": \"#000000\", \"list_service\": \"#820024\", \"text_bottom\": \"Bye\"}");
        QueueActivity queue = kioskWithPrinter();

        // Position 3 is the fourth service; the server gives it ticket C002.
        tap(queue, 3);

        assertTrue(printedTicket().contains("printText align=1 attribute=0 size=34: C002"));
    }

    @Test
    public void aNormalTicketIsPrintedWithTextCommands() {
        // No config is written here, so the kiosk runs on its default config.
        QueueActivity queue = kioskWithPrinter();

        takeQueue(queue, 0);

        List<String> ticket = printedTicket();
        // Only the listed positions are checked; positions 2, 4, 6 and the other ones between them
        // are not.
        assertEquals("setSingleByteFont 35", ticket.get(0));
        assertEquals("printBitmap 160x60 align=1 width=260 level=40", ticket.get(1));
        assertEquals("printText align=1 attribute=1 size=16: Central Branch", ticket.get(3));
        assertEquals("printText align=1 attribute=1 size=16: Service Hall, 1st floor", ticket.get(5));
        assertEquals("printText align=1 attribute=0 size=34: A003", ticket.get(7));
        assertEquals("printText align=1 attribute=1 size=16: ฝาก-ถอนเงิน", ticket.get(9));
        assertEquals("printText align=1 attribute=0 size=0: คิวก่อนหน้าคุณ 2 คิว", ticket.get(11));
        // The date line uses ConvertDate's Thai form, whose year is the Christian year plus 543,
        // hence 25xx.
        assertTrue(ticket.get(13), ticket.get(13).matches("printText align=1 attribute=0 size=0: \\d+ \\S+ 25\\d\\d \\d\\d:\\d\\d"));
        assertEquals("printText align=1 attribute=0 size=0: Thank you for waiting", ticket.get(15));
        // The QR code's id is the board token 1234, then the queue number A003, then 14 more
        // digits.
        assertTrue(ticket.get(17), ticket.get(17).matches("printQrCode align=1 model=50 size=4: https://portal.example/QrPortal\\?type=shop&id=1234A003\\d{14}"));
        // No warnings means the connection was not lost while printing.
        assertEquals(Collections.emptyList(), Kiosk.printerLog(Log.WARN));
    }

    @Test
    public void anExpiredTokenWhileTakingAQueueGoesBackToTheLogin() {
        QueueActivity queue = kiosk.startKiosk();
        // Replacing the stored token makes the next server call answer with an invalid token.
        new SharedPref(queue).insertUserToken("expired");

        takeQueue(queue, 0);

        // Waits for the screen to finish. It then checks the toast, the cleared token, the login
        // screen as the next activity, and that the loading dialog is closed.
        Kiosk.waitFor("the login", queue::isFinishing);
        assertEquals(queue.getString(R.string.txt_please_login_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", new SharedPref(queue).getUserToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherPrintStylePrintsTheReceiptLayoutAsABitmap() throws Exception {
        Kiosk.writeConfig("kiosk.txt", "{\"success\": true, \"print\": \"short\", \"submit_queue_show\": true,"
                + " \"queue_button\": \"#000000\", \"list_service\": \"#820024\", \"text_bottom\": \"Bye\"}");
        // Puts a tall 40 by 1000 logo in the folder the kiosk reads logos from.
        File logos = new File(Environment.getExternalStorageDirectory(), "QQ_SelfEvent/picture_logo");
        logos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logos, "logo.png"))) {
            Bitmap.createBitmap(40, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        QueueActivity queue = kioskWithPrinter();

        takeQueue(queue, 2);

        List<String> ticket = printedTicket();
        // In this style, text lines end with a newline, and the receipt ends in a 384-wide bitmap
        // followed by cutPaper.
        assertEquals("printBitmap 160x60 align=1 width=260 level=30", ticket.get(0));
        assertEquals("printText align=1 attribute=1 size=16: Central Branch\n", ticket.get(2));
        assertEquals("printText align=1 attribute=0 size=34: B001\n", ticket.get(4));
        assertEquals("printText align=1 attribute=1 size=16: เปิดบัญชีใหม่\n", ticket.get(5));
        assertTrue(ticket.get(6), ticket.get(6).matches("printBitmap 384x\\d+ align=1 width=384 level=45"));
        // The height is parsed from the command text and must exceed 1160 pixels.
        assertTrue(ticket.get(6), Integer.parseInt(ticket.get(6).replaceAll("printBitmap 384x(\\d+) .*", "$1")) > 1160);
        assertEquals("cutPaper", ticket.get(8));
    }

    @Test
    public void aRefusedQueueClosesTheLoadingDialog() {
        QueueActivity queue = kiosk.startKiosk();
        // With no services on the server, the submission is refused.
        kiosk.server.data.services.clear();

        takeQueue(queue, 0);
        // Read right after the click, before any idle, so the latest dialog is the loading one.
        Dialog loading = ShadowDialog.getLatestDialog();

        assertTrue(loading instanceof ProgressDialog);
        Kiosk.waitFor("the loading dialog to close", () -> !loading.isShowing());
        assertEquals(Collections.emptyList(), Kiosk.ticket());
    }

    @Test
    public void withoutAPrinterThePollingGoesOnAndNothingIsPrinted() {
        QueueActivity queue = kiosk.startKiosk();
        // Each scan logs at DEBUG, so three of them show that the polling repeats without a
        // printer.
        Kiosk.waitFor("three scans", () -> Kiosk.printerLog(Log.DEBUG).size() >= 3);
        assertTrue(printerIcon(queue, R.drawable.printer_notconnect));

        takeQueue(queue, 0);
        // The queue is still taken: the selection clears and the server's count for group A is 3
        // afterwards.
        Kiosk.waitFor("the queue", () -> services(queue).getSelectedItemCount() == 0);

        assertEquals(3, (int) kiosk.server.data.groups.get("A"));
        assertEquals(Collections.emptyList(), Kiosk.ticket());
    }

    @Test
    public void aConnectedPrinterStopsThePolling() throws Exception {
        kioskWithPrinter();
        // Once the printer is connected, no further scan may follow.
        assertTheScansStop();
    }

    @Test
    public void aSecondBluetoothRequestLeavesOnePollingForStopToEnd() throws Exception {
        BixolonPrinterApi printer = new BixolonPrinterApi(Kiosk.app(), new Kiosk.Statuses());
        // Bluetooth is requested twice and stopped once, and that single stop must end all
        // scanning.
        printer.connectPrinterFromBluetooth();
        // Waiting for the first scan makes the second request arrive while polling is already
        // running.
        Kiosk.waitFor("a scan", () -> Kiosk.printerLog(Log.DEBUG).size() >= 1);
        printer.connectPrinterFromBluetooth();
        printer.stop();
        assertTheScansStop();
    }

    /** Lets a running poll finish its last scan, then expects no further scans. */
    private static void assertTheScansStop() throws InterruptedException {
        // Waits 1.1 s so a scan already under way can log before the count is taken. The count
        // must then stay the same over the next 2.5 s.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        int scans = Kiosk.printerLog(Log.DEBUG).size();

        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(scans, Kiosk.printerLog(Log.DEBUG).size());
    }

    @Test
    public void theTestPrintPrintsItsLines() {
        QueueActivity queue = kioskWithPrinter();

        queue.findViewById(R.id.buttonTestPrint).performClick();

        // Checked without waiting, since the test print's commands are logged before performClick
        // returns.
        assertEquals("setDoubleByteFont 127", Kiosk.ticket().get(0));
        // One line mixing several scripts with Latin letters, printed after the double-byte font
        // is set.
        assertEquals("printText align=0 attribute=0 size=16: \u30b7\u30e7\u30c3\u30d7\u540daaa\u0e1f\u0e2b\u0e01\u0e14", Kiosk.ticket().get(1));
        assertEquals("kickOutDrawer 1", Kiosk.ticket().get(Kiosk.ticket().size() - 1));
    }

    @Test
    public void theUsbPathConnectsTheAttachedPrinter() {
        Kiosk.Statuses statuses = new Kiosk.Statuses();
        BixolonPrinterApi printer = new BixolonPrinterApi(Kiosk.app(), statuses);

        printer.connectPrinterFromUSB();
        // With no USB device attached, the callback gets error 1000 and a toast is shown.
        Kiosk.waitFor("no device", () -> statuses.seen.contains("error 1000"));
        assertEquals("No connected device", ShadowToast.getTextOfLatestToast());

        UsbManager usb = (UsbManager) Kiosk.app().getSystemService(Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // Gives the device the name it is listed under in the USB manager.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // A second attempt, with the device now attached, must connect and report success 1200.
        printer.connectPrinterFromUSB();
        Kiosk.waitFor("the USB printer", printer::getConnectedPrinter);
        assertTrue(statuses.seen.contains("success 1200"));
    }

    @Test
    public void aLostConnectionRebuildsThePrinterUnlessPaused() {
        Kiosk.bondPrinter();
        Kiosk.Statuses statuses = new Kiosk.Statuses();
        BixolonPrinterApi printer = new BixolonPrinterApi(Kiosk.app(), statuses);
        // Calls the search on the printer object directly, outside the polling.
        printer.getBixolonPrinter().findBluetoothPrinters();
        Kiosk.waitFor("the printer", printer::getConnectedPrinter);
        Object connected = printer.getBixolonPrinter();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // With the bond gone, a print command loses the connection.
        printer.getBixolonPrinter().lineFeed(1, false);
        // The lost connection is reported as success 1000.
        Kiosk.waitFor("the lost connection", () -> !printer.getConnectedPrinter() && statuses.seen.contains("success 1000"));

        // When not paused, the printer object is replaced and a warning is logged.
        assertNotSame(connected, printer.getBixolonPrinter());
        assertFalse(Kiosk.printerLog(Log.WARN).isEmpty());

        Kiosk.bondPrinter();
        printer.getBixolonPrinter().findBluetoothPrinters();
        Kiosk.waitFor("the printer again", printer::getConnectedPrinter);
        // While paused, the same loss must keep the existing printer object.
        printer.setActivityPause(true);
        Object paused = printer.getBixolonPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        printer.getBixolonPrinter().lineFeed(1, false);
        Kiosk.waitFor("the lost connection", () -> !printer.getConnectedPrinter());
        assertSame(paused, printer.getBixolonPrinter());
    }

    private static boolean printerIcon(QueueActivity queue, int drawable) {
        Drawable start = ((TextView) queue.findViewById(R.id.tvPrinter)).getCompoundDrawables()[0];
        // Compares the resource id that the left compound drawable was created from; no drawable
        // means no match.
        return start != null && shadowOf(start).getCreatedFromResId() == drawable;
    }
}
