/*
 * Checks, under Robolectric and with no server, the plain rules the app's jobs depend on:
 * result-code checks, endpoint choice by server mode, ticket line breaking, the service list
 * adapter, date formatting, run-length image encoding, right-to-left byte conversion and the
 * splitting of long log messages. Each test calls the helper directly and compares its output with
 * fixed expected values. setUp resets the captured logs, the static server URL and the printer's
 * static connected flag, because static state would otherwise carry from one test into the next;
 * tearDown resets the URL again after a test overrides it.
 */
package com.syvovik.queqselfservice;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alvalix.service.CheckResult;
import com.alvalix.service.TokenException;
import com.bixolon.printer.print.RunLengthEncoding;
import com.fenvilia.printer.builder.FarsiBuilder;
import com.fenvilia.printer.builder.FarsiBuilderforEng;
import com.fenvilia.printer.builder.RunLengthEncoder;
import com.fenvilia.util.LogService;
import com.google.gson.Gson;
import com.syvovik.adapter.ServiceItemAdapter;
import com.syvovik.datamodel.M_Service;
import com.syvovik.helper.BixolonPrinterApi;
import com.syvovik.helper.ConvertDate;
import com.syvovik.helper.SharedPref;
import com.syvovik.helper.URLRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on, and the library calls compiled in that the app itself does not make. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * 40 characters with a space at index 24, so the last space within the first 32 characters is
     * there and printText splits it into "Opening a new savings or" and "current account".
     */
    private static final String LONG_NAME = "Opening a new savings or current account";
    /**
     * 36 characters with no space, so there is no word break and the line is cut after exactly 32
     * characters, leaving "6789" for a second line.
     */
    private static final String UNBROKEN = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    @Before
    public void setUp() {
        // Cleared so that logServiceSplitsLongMessages reads only the lines it logged itself.
        ShadowLog.clear();
        // SERVER_URL is static and urlRequestPicksTheEndpointsOfTheMode sets it, so it must be
        // reset before every test.
        URLRequest.SERVER_URL = "";
        BixolonPrinterApi.connectedPrinter = false;
    }

    @After
    public void tearDown() {
        URLRequest.SERVER_URL = "";
    }

    @Test
    public void checkResultTellsSuccessFailureAndAnInvalidToken() throws Exception {
        // The int form treats 1 as success and 0 as failure; the String form treats "0000" as
        // success and "0001" as failure.
        assertTrue(CheckResult.checkSuccess(1));
        assertFalse(CheckResult.checkSuccess(0));
        assertTrue(CheckResult.checkSuccess("0000"));
        assertFalse(CheckResult.checkSuccess("0001"));
        // Both -4 and "9001" must throw TokenException with the message "token ex"; fail is
        // reached only if the call returns normally.
        for (Object invalid : new Object[]{-4, "9001"}) {
            try {
                if (invalid instanceof Integer) {
                    CheckResult.checkSuccess((Integer) invalid);
                } else {
                    CheckResult.checkSuccess((String) invalid);
                }
                fail("no TokenException for " + invalid);
            } catch (TokenException e) {
                assertEquals("token ex", e.getMessage());
            }
        }
        // checkUnSuccess maps -2 to a database message, and an unmapped code such as 7 falls back
        // to the generic one.
        assertEquals("Error database", CheckResult.checkUnSuccess(-2));
        assertEquals("Unknow error", CheckResult.checkUnSuccess(7));
    }

    @Test
    public void urlRequestPicksTheEndpointsOfTheMode() {
        SharedPref pref = new SharedPref(Kiosk.app());
        // With no server mode saved, the REST and socket endpoints use the live host.
        assertEquals("https://api-live.example/Service/Staff_v2/", URLRequest.getEndpoint(Kiosk.app()));
        assertEquals("wss://api-live.example/Broadcast/wsSubscribe.ashx", URLRequest.getEndpointSocket(Kiosk.app()));
        pref.insertServerMode("demo");
        // After the lowercase "demo" is saved, the update-version endpoint is still on the live
        // host.
        assertEquals("https://api-live.example/DeviceTracking/App/", URLRequest.getEndpointUpdateVersion(Kiosk.app()));

        // The uppercase "DEMO" moves getEndpoint to the demo host and to the Service_v3 path.
        pref.insertServerMode("DEMO");
        assertEquals("https://api-demo.example/Service_v3/Staff_v2/", URLRequest.getEndpoint(Kiosk.app()));
        assertEquals("https://api-demo.example/Portal/Master/", URLRequest.getEndpointReqLanguage(Kiosk.app()));

        // A non-empty SERVER_URL replaces the host while the demo paths stay, and the socket
        // endpoint turns the http scheme into ws.
        URLRequest.SERVER_URL = "http://127.0.0.1:8080";
        assertEquals("http://127.0.0.1:8080/Service_v3/Staff_v2/", URLRequest.getEndpoint(Kiosk.app()));
        assertEquals("ws://127.0.0.1:8080/Broadcast/wsSubscribe.ashx", URLRequest.getEndpointSocket(Kiosk.app()));
    }

    @Test
    public void printTextBreaksAtTheLastSpaceOrCutsAt32() {
        // The printer must be bonded and found before anything prints; the test then relies on
        // Kiosk.waitFor until getConnectedPrinter reports a connection.
        Kiosk.bondPrinter();
        BixolonPrinterApi printer = new BixolonPrinterApi(Kiosk.app(), new Kiosk.Statuses());
        printer.getBixolonPrinter().findBluetoothPrinters();
        Kiosk.waitFor("the printer", printer::getConnectedPrinter);

        printer.printText(LONG_NAME);
        printer.printText(UNBROKEN);
        printer.printText("short");
        // The first column is left-aligned and the second is right-aligned within the 32-character
        // line.
        printer.printTextTwoColumns("Queue", "A003");

        // Each piece of a broken text is a separate printText call with align 0, attribute 2 and
        // size 0, and every piece except the last ends in "\n".
        assertEquals(Arrays.asList(
                "printText align=0 attribute=2 size=0: Opening a new savings or\n",
                "printText align=0 attribute=2 size=0: current account",
                "printText align=0 attribute=2 size=0: ABCDEFGHIJKLMNOPQRSTUVWXYZ012345\n",
                "printText align=0 attribute=2 size=0: 6789",
                "printText align=0 attribute=2 size=0: short",
                "printText align=0 attribute=2 size=0: Queue                       A003"), Kiosk.ticket());
    }

    @Test
    public void cutTextGivesTheLinesThatPrintTextPrints() {
        // A null status listener is passed; cutText only splits strings, so no connection is set
        // up.
        BixolonPrinterApi printer = new BixolonPrinterApi(Kiosk.app(), null);

        assertEquals("Opening a new savings or\ncurrent account", cutText(printer, LONG_NAME));
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345\n6789", cutText(printer, UNBROKEN));
        // Text of 32 characters or fewer comes back unchanged, with no newline.
        assertEquals("Loans", cutText(printer, "Loans"));
    }

    private static String cutText(BixolonPrinterApi printer, String text) {
        // cutText is private and is found by name and parameter type, so renaming it or changing
        // its signature breaks this call at run time, not at compile time.
        return ReflectionHelpers.callInstanceMethod(printer, "cutText", ReflectionHelpers.ClassParameter.from(String.class, text));
    }

    private static M_Service service(String prefix, int icon) {
        // Gson fills only prefix, icon_id and service_name, so every other field of M_Service
        // keeps its default.
        return new Gson().fromJson("{\"prefix\": \"" + prefix + "\", \"icon_id\": " + icon + ", \"service_name\": \"S\"}", M_Service.class);
    }

    @Test
    public void theServiceListKeepsOneSelectionGroupStartsAndIcons() {
        ServiceItemAdapter adapter = new ServiceItemAdapter(Kiosk.app());
        adapter.setColor("#820024", "#DBDDDC,#D3D5D6", "#EF2F24", "#666A6A", "#820024", "#EF2F24", "#EF2F24", true);
        // Prefixes A, A, B, D: the A group starts at 0, B at 2, there is no C (hence -1), and D
        // starts at 3.
        adapter.setService(new ArrayList<>(Arrays.asList(service("A", 1), service("A", 7), service("B", 8), service("D", 99))));
        FrameLayout parent = new FrameLayout(Kiosk.app());
        ServiceItemAdapter.ServiceViewHolder[] rows = new ServiceItemAdapter.ServiceViewHolder[4];
        for (int position = 0; position < rows.length; position++) {
            rows[position] = adapter.onCreateViewHolder(parent, 0);
            // Each row is bound once in order, which is the pass in which the adapter records
            // where each group starts.
            adapter.onBindViewHolder(rows[position], position);
        }

        assertEquals(Arrays.asList(0, 2, -1, 3), Arrays.asList(adapter.getIndex_a(), adapter.getIndex_b(), adapter.getIndex_c(), adapter.getIndex_d()));
        // The second A row hides its prefix header because it continues the group above it; the
        // first B row shows it.
        assertEquals(View.GONE, rows[1].itemView.findViewById(R.id.layoutPrefix).getVisibility());
        assertEquals(View.VISIBLE, rows[2].itemView.findViewById(R.id.layoutPrefix).getVisibility());
        // getDrawable maps an icon id to its drawable, the true flag selects the white variant, an
        // unknown id such as 42 gives icon8, and 99 gives null, which hides the row's image view.
        assertEquals(R.drawable.icon7, shadowOf(rows[1].getDrawable(7, false)).getCreatedFromResId());
        assertEquals(R.drawable.icon8, shadowOf(rows[2].getDrawable(8, false)).getCreatedFromResId());
        assertEquals(R.drawable.icon8, shadowOf(rows[0].getDrawable(42, false)).getCreatedFromResId());
        assertEquals(R.drawable.icon1white, shadowOf(rows[0].getDrawable(1, true)).getCreatedFromResId());
        assertNull(rows[3].getDrawable(99, false));
        assertEquals(View.GONE, rows[3].itemView.findViewById(R.id.imService).getVisibility());

        // The adapter keeps at most one selection: selecting 3 replaces 1, and toggling 3 again
        // leaves none.
        adapter.toggleSelection(1);
        adapter.toggleSelection(3);
        assertEquals(Collections.singletonList(3), adapter.getSelectedItems());
        adapter.toggleSelection(3);
        assertEquals(0, adapter.getSelectedItemCount());
    }

    @Test
    public void convertDateWritesTheTicketsTimeByLanguage() {
        // Thai output uses the Thai month abbreviation and the Buddhist year, 2026 + 543 = 2569.
        // English output drops the leading zero of the day and the seconds, and text that does not
        // parse is returned as given.
        assertEquals("12 ธ.ค. 2569 20:43", ConvertDate.DateByLanguage("2026-12-12 20:43:29", "TH"));
        assertEquals("3 Jan 2027 08:05", ConvertDate.DateByLanguage("2027-01-03 08:05:00", "EN"));
        assertEquals("soon", ConvertDate.DateByLanguage("soon", "EN"));
    }

    @Test
    public void theRunLengthEncodersCompressRunsOf00AndFF() {
        byte[] image = {0x00, 0x00, (byte) 0xFF, 0x12};
        byte[] expected = {0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00, 16, 0, 2, 0,
                0x00, 2, (byte) 0xFF, 1, 0x12, 0x08, 0x43, 0x52, (byte) 0xFF, 0x00};

        // Both encoders must produce the same bytes for the same 4-byte image, 16 wide and 2 high.
        assertArrayEquals(expected, RunLengthEncoding.encode(image, 16, 2));
        assertArrayEquals(expected, RunLengthEncoder.encode(image, 16, 2, null));
        // 48 × 4000 bytes of 0x55 contain no run of 0x00 or 0xFF, so the encoded output outgrows
        // RunLengthEncoder's buffer and it throws BufferOverflowException.
        byte[] noise = new byte[48 * 4000];
        Arrays.fill(noise, (byte) 0x55);
        assertThrows(BufferOverflowException.class, () -> RunLengthEncoder.encode(noise, 384, 4000, null));
    }

    @Test
    public void theFarsiBuildersWriteRightToLeft() {
        // Latin letters and digits pass through as their ASCII bytes in their original order.
        assertArrayEquals(new byte[]{97, 98, 99, 32, 49, 50, 51}, FarsiBuilder.UnicodeToIran("abc 123"));
        // In a mixed line, the space and the digits "12" come first and the 4 bytes for the 4
        // Persian letters follow, so the bytes are in right-to-left order.
        assertArrayEquals(new byte[]{32, 49, 50, -12, -111, -13, -88}, FarsiBuilder.UnicodeToIran("سلام 12"));
        // The two outer bytes swap places while the run of a space and digits in the middle keeps
        // its order.
        assertArrayEquals(new byte[]{-100, 32, 49, 50, -112}, FarsiBuilder.reverseforUnicodeToIran(new byte[]{-112, 32, 49, 50, -100}));
        // With a newline, the text of the second line comes before that of the first, and three
        // zero bytes end the output.
        assertArrayEquals(new byte[]{97, 98, 32, 49, 50, -12, -111, -13, -88, 0, 0, 0}, FarsiBuilderforEng.UnicodeToIranforEng("سلام\nab 12"));
        assertArrayEquals(new byte[]{-111, -107}, FarsiBuilder.UnicodeToIran("پا"));
        assertArrayEquals(new byte[]{-7, -109}, FarsiBuilder.UnicodeToIran("به"));
        char[] dals = new char[260];
        Arrays.fill(dals, 'د');
        // For a line of 262 characters, the output begins with "ab" followed by a letter byte.
        byte[] longLine = FarsiBuilder.UnicodeToIran(new String(dals) + "ab");
        assertArrayEquals(new byte[]{97, 98, -94}, Arrays.copyOfRange(longLine, 0, 3));
        // The two trailing newlines produce a leading byte 10 before "ab", and the output again
        // ends in three zero bytes.
        assertArrayEquals(new byte[]{10, 97, 98, 0, 0, 0}, FarsiBuilderforEng.UnicodeToIranforEng("ab\n\n"));
    }

    @Test
    public void logServiceSplitsLongMessages() {
        char[] message = new char[9000];
        Arrays.fill(message, 'x');

        // println returns the number of characters written, here 9000, and writes them in pieces
        // of at most 4048: 4048 + 4048 + 904 = 9000, each with the same priority.
        assertEquals(9000, LogService.println(Log.DEBUG, "LongTag", new String(message)));

        assertEquals(Arrays.asList(4048, 4048, 904), Arrays.asList(ShadowLog.getLogsForTag("LongTag").get(0).msg.length(),
                ShadowLog.getLogsForTag("LongTag").get(1).msg.length(), ShadowLog.getLogsForTag("LongTag").get(2).msg.length()));
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("LongTag").get(0).type);
    }
}
