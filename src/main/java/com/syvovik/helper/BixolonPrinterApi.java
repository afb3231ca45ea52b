/*
 * Connects a BixolonPrinter over Bluetooth or USB and prints short queue receipts on it. The
 * constructor creates the printer with the inner handler, so every connection, scan and
 * device-list event from the library comes back to that handler. The handler updates the static
 * connectedPrinter flag and reports progress through ConnectPrinterCallback. Bluetooth discovery
 * is driven by PairWithPrinterTask, which asks for a scan each second while no printer is
 * connected; a scan result that leaves exactly one known address triggers connect. printShort
 * needs the flag to be true and then sends text lines, a logo and a bitmap rendered from an
 * inflated layout in one fixed order, ending with a paper cut.
 */
package com.syvovik.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.syvovik.datamodel.M_BoardDetail;
import com.syvovik.datamodel.M_Config;
import com.syvovik.datamodel.M_SubmitQueue;
import com.syvovik.queqselfservice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.glxn.qrgen.android.QRCode;

public class BixolonPrinterApi {
    /**
     * pref, configFile and storageManager are set once in the constructor; the receipt renderer
     * reads the server mode and config texts from them, and storageManager gives the folder that
     * logo files are loaded from.
     */
    SharedPref pref;

    public static final long PRINTING_SLEEP_TIME = 300L;
    public static final long PRINTING_TIME = 2200L;

    /**
     * Status codes handed to ConnectPrinterCallback; STATUS_LOADING goes to onConnectPrinterError
     * or onConnectPrinterSuccess depending on the event, so callers must read the code and not
     * only which method fired.
     */
    public static final int STATUS_LOADING = 1000;
    public static final int STATUS_THEREARENTPAIREDPRINTERS = 1100;
    public static final int STATUS_PRINTERREADY = 1200;

    private static final String TAG = "BixolonPrinterApi";
    /**
     * Wrap width in characters used by printText, cutText and printTextTwoColumns.
     */
    private final int LINE_CHARS = 32;
    /**
     * Bluetooth addresses collected from scan results, kept free of duplicates; the handler
     * connects only while this list holds exactly one entry.
     */
    private List<String> pairedPrinters = new ArrayList<>();
    private BixolonPrinter bixolonPrinter;
    private Context context;
    private ConnectPrinterCallback connectPrinterCallback;
    /**
     * Static, so every instance and PairWithPrinterTask share one connection state; it is set from
     * the handler's state messages and checked by printShort before anything is printed.
     */
    public static Boolean connectedPrinter = false;
    /**
     * When true, a lost connection is still reported but the printer object is not torn down and
     * rebuilt.
     */
    private Boolean isActivityPause = false;
    private PairWithPrinterTask pairWithPrinterTask;
    M_Config configFile;
    StorageManager storageManager;

    /**
     * Scan counter for rConnect only; PairWithPrinterTask keeps its own.
     */
    int scanCount = 0;

    /**
     * Runs rConnect; it is created in the constructor, and disconnect removes rConnect from it.
     */
    private Handler handlerFindBluetooth;

    /**
     * Asks for a Bluetooth scan once a second and reposts itself; after 20 scans it disconnects
     * and restarts the count, so one cycle spans 21 ticks.
     */
    private final Runnable rConnect = new Runnable() {
        @Override
        public void run() {
            if (bixolonPrinter != null) {
                if (scanCount < 20) {
                    bixolonPrinter.findBluetoothPrinters();
                    scanCount++;
                } else {
                    bixolonPrinter.disconnect();
                    scanCount = 0;
                }
                handlerFindBluetooth.postDelayed(this, 1 * 1000);
            } else {
                bixolonPrinter.disconnect();
                scanCount = 0;
                handlerFindBluetooth.removeCallbacks(rConnect);
            }
        }
    };

    /**
     * These are handled by the same switch as the library's message codes, so they must not equal
     * any other case label there or the switch does not compile.
     */
    public static final int MESSAGE_START_WORK = 0x7FFFFFFD;
    public static final int MESSAGE_END_WORK = 0x7FFFFFFC;

    /**
     * Implemented by the caller to hear about connection progress; the codes passed are the
     * STATUS_ constants of this class.
     */
    public interface ConnectPrinterCallback {
        void onConnectPrinterError(int status);

        void onConnectPrinterSuccess(int status);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object and library events are processed there; the constructor must therefore
     * run on a thread with a looper, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // state change
                case BixolonPrinter.MESSAGE_STATE_CHANGE:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_STATE_CHANGE");
                    switch (msg.arg1) {
                        case BixolonPrinter.STATE_CONNECTED:
                            Log.i("Handler", "BixolonPrinter.STATE_CONNECTED");
                            // The callback is invoked before the flag is set, so a callback that
                            // calls getConnectedPrinter at this point still sees the previous
                            // value.
                            connectPrinterCallback.onConnectPrinterSuccess(STATUS_PRINTERREADY);
                            setConnectedPrinter(true);
                            break;

                        case BixolonPrinter.STATE_CONNECTING:
                            Log.i("Handler", "BixolonPrinter.STATE_CONNECTING");
                            setConnectedPrinter(false);
                            break;

                        case BixolonPrinter.STATE_NONE:
                            Log.i("Handler", "BixolonPrinter.STATE_NONE");
                            // A drop to STATE_NONE reports STATUS_LOADING as an error and clears
                            // the flag, which makes PairWithPrinterTask resume asking for scans.
                            connectPrinterCallback.onConnectPrinterError(STATUS_LOADING);
                            setConnectedPrinter(false);
                            break;
                    }
                    break;

                case 2:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_READ");
                    break;

                // result of a printer process, arg1 tells which one
                case 3:
                    switch (msg.arg1) {
                        case 10:
                            Log.i("Handler", "BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT");
                            break;

                        case 11:
                            Log.i("Handler", "BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT");
                            break;

                        case 19:
                            Log.i("Handler", "BixolonPrinter.PROCESS_DEFINE_NV_IMAGE");
                            break;

                        case 20:
                            Log.i("Handler", "BixolonPrinter.PROCESS_REMOVE_NV_IMAGE");
                            break;

                        case 21:
                            Log.i("Handler", "BixolonPrinter.PROCESS_UPDATE_FIRMWARE");
                            break;

                        default:
                            break;
                    }
                    break;

                case 4:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_DEVICE_NAME - " + msg.getData().getString("device_name"));
                    break;

                case BixolonPrinter.MESSAGE_TOAST:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_TOAST - " + msg.getData().getString("toast"));
                    // Two library toast texts are matched exactly; any other text is only logged.
                    if (msg.getData().getString("toast").equals("Requested that Bluetooth be enabled")) {
                        Log.d("MESSAGE_TOAST", "handleMessage() returned: " + "in");
                        BluetoothUtil.startBluetooth();
                    } else if (msg.getData().getString("toast").equals("Device connection was lost")) {

                        // A lost connection is reported through the success callback with
                        // STATUS_LOADING.
                        connectPrinterCallback.onConnectPrinterSuccess(STATUS_LOADING);

                        // Unless the activity is paused, disconnect stops PairWithPrinterTask and
                        // the printer is replaced by a new one on the same handler; scanning
                        // starts again only when execute or connectPrinterFromBluetooth is called.
                        if (!getActivityPause()) {
                            disconnect();
                            bixolonPrinter = null;
                            bixolonPrinter = new BixolonPrinter(getContext(), handler, null);
                        }
                    } else {
                        Log.e("MESSAGE_TOAST", "handleMessage() returned: " + "in");
                    }
                    break;

                case BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET");
                    // A null set means no paired devices, reported as
                    // STATUS_THEREARENTPAIREDPRINTERS.
                    if (msg.obj == null) {
                        connectPrinterCallback.onConnectPrinterError(STATUS_THEREARENTPAIREDPRINTERS);
                    } else {

                        Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                        for (BluetoothDevice pairedDevice : pairedDevices) {

                            // Example: a scan lists A then B; adding A makes the size 1 and
                            // connect(A) runs, adding B makes it 2, and later scans never connect
                            // again since the list stays at two. With only A paired, every scan
                            // result calls connect(A) again.
                            if (bixolonPrinter != null) {
                                if (!getPairedPrinters().contains(pairedDevice.getAddress())) {
                                    getPairedPrinters().add(pairedDevice.getAddress());
                                }
                                if (getPairedPrinters().size() == 1) {
                                    bixolonPrinter.connect(getPairedPrinters().get(0));
                                }
                            }

                        }
                    }
                    break;

                case 8:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_PRINT_COMPLETE");
                    break;

                case 9:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP");
                    break;

                // set of attached USB devices
                case BixolonPrinter.MESSAGE_USB_DEVICE_SET:
                    // A null set gives a toast and a STATUS_LOADING error; otherwise showUsbDialog
                    // connects to the first device.
                    if (msg.obj == null) {
                        Toast.makeText(getContext(), "No connected device", Toast.LENGTH_SHORT).show();

                        connectPrinterCallback.onConnectPrinterError(STATUS_LOADING);
                    } else {
                        showUsbDialog((Set<UsbDevice>) msg.obj, mUsbReceiver);
                    }
                    break;

                // USB devices keyed by name
                case 11:
                    if (msg.obj == null) {
                        Toast.makeText(getContext(), "No connected device", Toast.LENGTH_SHORT).show();

                        connectPrinterCallback.onConnectPrinterError(STATUS_LOADING);
                    } else {
                        // Connects to the first key in the HashMap's key order, which HashMap does
                        // not define, and reports ready at once without waiting for
                        // STATE_CONNECTED.
                        final HashMap<String, UsbDevice> usbDeviceMap = (HashMap<String, UsbDevice>) msg.obj;
                        String[] deviceNames = usbDeviceMap.keySet().toArray(new String[usbDeviceMap.size()]);
                        bixolonPrinter.connect(usbDeviceMap.get(deviceNames[0]));
                        connectPrinterCallback.onConnectPrinterSuccess(STATUS_PRINTERREADY);
                    }
                    break;

                case 12:
                    Log.i("Handler", "BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET");
                    // An empty result only shows a toast; no callback fires here.
                    if (msg.obj == null) {
                        Toast.makeText(getContext(), "No connectable device", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MESSAGE_START_WORK:
                    Log.i("Handler", "MESSAGE_START_WORK");
                    break;

                case MESSAGE_END_WORK:
                    Log.i("Handler", "MESSAGE_END_WORK");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered by showUsbDialog for attach and detach broadcasts; an attach calls the
     * no-argument connect and reports STATUS_PRINTERREADY, and a detach does nothing.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
                bixolonPrinter.connect();
                connectPrinterCallback.onConnectPrinterSuccess(STATUS_PRINTERREADY);
                Toast.makeText(getContext(), "Found USB device", Toast.LENGTH_SHORT).show();
            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
            }
        }
    };

    /**
     * Creates the library printer tied to handler, loads the stored config, sets up the storage
     * helper and asks for Bluetooth to be turned on. No connection is started here; call
     * connectPrinterFromBluetooth or connectPrinterFromUSB afterwards.
     */
    public BixolonPrinterApi(Context context, ConnectPrinterCallback connectPrinterCallback) {
        this.context = context;
        this.connectPrinterCallback = connectPrinterCallback;

        bixolonPrinter = new BixolonPrinter(getContext(), handler, null);

        if (handlerFindBluetooth != null)
            handlerFindBluetooth.removeCallbacks(rConnect);

        handlerFindBluetooth = new Handler();

        this.pref = new SharedPref(context);

        // configFile is parsed once from the stored string and is not reloaded by this class.
        ConfigData dataConfig = new ConfigData();
        this.configFile = dataConfig.getConfig(this.pref.getConfigData());

        this.storageManager = new StorageManager(context);

        BluetoothUtil.startBluetooth();

    }

    /**
     * Stops the Bluetooth scan task first so its periodic scans and disconnects don't interfere,
     * then asks for USB printers; the answer arrives in the handler as MESSAGE_USB_DEVICE_SET or
     * in the case 11 branch.
     */
    public void connectPrinterFromUSB() {
        stop();
        bixolonPrinter.findUsbPrinters();
    }

    /**
     * execute starts the scan task, whose constructor already requests Bluetooth, so
     * startBluetooth runs twice on this path.
     */
    public void connectPrinterFromBluetooth() {
        execute();
        BluetoothUtil.startBluetooth();
    }

    /**
     * Stops any running task first so only one scan loop is active, then starts a new one whose
     * counter begins at zero.
     */
    public void execute() {
        stop();
        pairWithPrinterTask = new PairWithPrinterTask();
        pairWithPrinterTask.execute();
    }

    /**
     * Only clears the task's running flag; its loop exits after the current one-second sleep, and
     * a scan request already published may still run.
     */
    public void stop() {
        if (pairWithPrinterTask != null) {
            pairWithPrinterTask.stop();
            pairWithPrinterTask = null;
        }
    }

    /**
     * Stops the scan task, removes rConnect from its handler, then disconnects the printer; the
     * printer object and pairedPrinters are kept, so later scans and connects reuse them.
     */
    public void disconnect() {
        stop();
        if (handlerFindBluetooth != null)
            handlerFindBluetooth.removeCallbacks(rConnect);

        if (pairWithPrinterTask != null) {
            pairWithPrinterTask.stop();
            pairWithPrinterTask = null;
        }

        if (bixolonPrinter != null) {
            bixolonPrinter.disconnect();
        }


    }

    /**
     * Connects to the first device in the set's iteration order, registers mUsbReceiver for USB
     * attach and detach, and reports ready without waiting for STATE_CONNECTED.
     */
    private void showUsbDialog(Set<UsbDevice> usbDeviceList, BroadcastReceiver receiver) {
        String[] items = new String[usbDeviceList.size()];
        int index = 0;

        for (UsbDevice usbDevice : usbDeviceList) {
            items[index++] = "Device name: " + usbDevice.getDeviceName() +
                    ", Product ID: " + usbDevice.getProductId() +
                    ", Device ID: " + usbDevice.getDeviceId();
        }

        bixolonPrinter.connect((UsbDevice) usbDeviceList.toArray()[0]);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        getContext().registerReceiver(receiver, intentFilter);
        connectPrinterCallback.onConnectPrinterSuccess(STATUS_PRINTERREADY);
    }

    /**
     * Prints one receipt only when connectedPrinter is true; otherwise it returns without printing
     * or reporting anything. Order: logo bitmap, a line feed, board and location names, queue
     * number, service names, the rendered layout bitmap, four line feeds, a paper cut and
     * kickOutDrawer(1).
     */
    public void printShort(M_SubmitQueue submitQueue, Bitmap logo_queq, M_BoardDetail m_boardDetail, String serviceName, String serviceName_en, ArrayList<String> picturePrint,
                           ArrayList<String> imagePrintLogo, int list_service_language, int service_language, String qrCode) throws InterruptedException {

        if (connectedPrinter) {
            // Falls back to the bundled logo_qq drawable when no logo is given; either one is
            // printed at width 260.
            Bitmap logo_queq_default = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.logo_qq);
            if (logo_queq != null) {
                bixolonPrinter.printBitmap(logo_queq, 1, 260, 30, false);
            } else {
                bixolonPrinter.printBitmap(logo_queq_default, 1, 260, 30, false);
            }

            bixolonPrinter.lineFeed(1, false);

            // These calls go to the private four-argument printText, so they are wrapped at
            // LINE_CHARS.
            printText(m_boardDetail.getBoard_name() + "\n", 1, 1, 16);
            printText(m_boardDetail.getLocation_name() + "\n\n", 1, 1, 16);
            printText(submitQueue.getQueue_number() + "\n", 1, 0, 34);

            // 0 prints serviceName, 1 serviceName_en, 2 both with serviceName first, and 3 both
            // with serviceName_en first; any other value prints no service line.
            // printLayoutInflate uses the same mapping for the bitmap.
            if (list_service_language == 0) {

                printText(serviceName + "\n", 1, 1, 16);

            } else if (list_service_language == 1) {

                printText(serviceName_en + "\n", 1, 1, 16);

            } else if (list_service_language == 2) {

                printText(serviceName + "\n", 1, 1, 16);
                printText(serviceName_en + "\n", 1, 1, 16);

            } else if (list_service_language == 3) {

                printText(serviceName_en + "\n", 1, 1, 16);
                printText(serviceName + "\n", 1, 1, 16);

            }

            // The waiting count and queue time come from submitQueue, and qrCode becomes the QR
            // image inside the rendered bitmap.
            printLayoutInflate(logo_queq, submitQueue.getNumber_of_waiting(), submitQueue.getQueue_datetime(), "", picturePrint, imagePrintLogo, logo_queq, m_boardDetail, submitQueue, serviceName, serviceName_en, list_service_language, service_language, qrCode);

            bixolonPrinter.lineFeed(4, false);

            bixolonPrinter.cutPaper(true);

            bixolonPrinter.kickOutDrawer(1);

            // Requests garbage collection after the bitmaps of one receipt; the JVM may ignore the
            // request.
            System.gc();

        }
    }

    /**
     * Uses alignment 0 and size 2 and reaches the four-argument version with attribute 0.
     */
    public void printText(String textToPrint) {
        printText(textToPrint, 0, 2);
    }

    /**
     * Same as the one-argument form, with the given alignment.
     */
    public void printText(String textToPrint, int alignment) {
        printText(textToPrint, alignment, 2);
    }

    public void printText(String textToPrint, int alignment, int size) {
        printText(textToPrint, alignment, 2, 0);
    }

    /**
     * Sends text at most LINE_CHARS characters per call, breaking at the last space in each
     * 32-character window or, with no space, hard at 32; every piece but the last gets a newline.
     * Example: a 40-character line whose last space in its first 32 is at index 27 sends
     * characters 0 to 26 plus a newline, then continues from index 28.
     */
    private void printText(String textToPrint, int alignment, int size, int attribute) {
        if (textToPrint.length() <= LINE_CHARS) {
            bixolonPrinter.printText(textToPrint, alignment, size, attribute, false);
        } else {
            while (textToPrint.length() > LINE_CHARS) {
                String textToPrintInNextLine = textToPrint.substring(0, LINE_CHARS);
                if (textToPrintInNextLine.lastIndexOf(" ") != -1) {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, textToPrintInNextLine.lastIndexOf(" ")).trim() + "\n";
                    bixolonPrinter.printText(textToPrintInNextLine, alignment, size, attribute, false);
                    // Cutting at the piece's length including its newline skips exactly the one
                    // space the break used, as long as trim removed nothing.
                    textToPrint = textToPrint.substring(textToPrintInNextLine.length(), textToPrint.length());
                } else {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, LINE_CHARS).trim() + "\n";
                    bixolonPrinter.printText(textToPrintInNextLine, alignment, size, attribute, false);
                    // Here the piece is 32 characters plus a newline, so one is subtracted to
                    // continue at index 32.
                    textToPrint = textToPrint.substring(textToPrintInNextLine.length() - 1, textToPrint.length());
                }
            }
            // The last piece, at most 32 characters, is sent without an added newline.
            bixolonPrinter.printText(textToPrint, alignment, size, attribute, false);
        }
    }

    /**
     * Renders the lower part of the receipt as a bitmap: it inflates item_print_receipt_short with
     * no parent, fills its views, draws it off-screen and sends the image to the printer.
     */
    private void printLayoutInflate(Bitmap logo, int numberOfWaiting, String date, String txtModel,
                                    ArrayList<String> picturePrint, ArrayList<String> imagePrintLogo,
                                    Bitmap logo_queq, M_BoardDetail m_boardDetail, M_SubmitQueue submitQueue, String serviceName, String serviceName_en, int list_service_language, int service_language, String qrCode) throws IllegalArgumentException {
        LayoutInflater inflater = LayoutInflater.from(context);
        View receipt = inflater.inflate(R.layout.item_print_receipt_short, null, false);

        LinearLayout mContImage = receipt.findViewById(R.id.layout_print);

        TextView txtQueuePre = mContImage.findViewById(R.id.queuePrevious);
        TextView txtQueuePreEn = mContImage.findViewById(R.id.queuePreEn);
        TextView txtRemark = mContImage.findViewById(R.id.txtRemark);
        TextView txtDate = mContImage.findViewById(R.id.txtTime);
        ImageView imgQR = mContImage.findViewById(R.id.img_qr);
        ImageView imgLogo = mContImage.findViewById(R.id.img_logo);

        TextView tvService = mContImage.findViewById(R.id.tvService);
        TextView tvServiceEn = mContImage.findViewById(R.id.tvServiceEn);
        TextView tvQueue = mContImage.findViewById(R.id.tvQueue);
        TextView tvBoardName = mContImage.findViewById(R.id.tvBoardName);
        TextView tvLocationName = mContImage.findViewById(R.id.tvLocationName);

        String txtQueue = String.valueOf(numberOfWaiting);

        // Service names are wrapped with cutText and laid out by list_service_language as in
        // printShort; the second view is hidden for the single-language values.
        if (list_service_language == 0) {

            tvService.setText(cutText(serviceName));
            tvServiceEn.setVisibility(View.GONE);

        } else if (list_service_language == 1) {

            tvService.setText(cutText(serviceName_en));
            tvServiceEn.setVisibility(View.GONE);

        } else if (list_service_language == 2) {

            tvService.setText(cutText(serviceName));
            tvServiceEn.setText(cutText(serviceName_en));
            tvServiceEn.setVisibility(View.VISIBLE);

        } else if (list_service_language == 3) {

            tvService.setText(cutText(serviceName_en));
            tvServiceEn.setText(cutText(serviceName));
            tvServiceEn.setVisibility(View.VISIBLE);

        }

        // service_language 0 uses Thai wording and a TH date, 1 English wording and an EN date;
        // other values leave those two views as the layout defines them.
        if (service_language == 0) {

            txtQueuePre.setText("คิวก่อนหน้าคุณ " + txtQueue + " คิว");
            txtDate.setText(ConvertDate.DateByLanguage(date, "TH"));

        } else if (service_language == 1) {

            txtQueuePre.setText(txtQueue + " Queue before your turn.");
            txtDate.setText(ConvertDate.DateByLanguage(date, "EN"));

        }

        tvQueue.setText(submitQueue.getQueue_number());
        tvBoardName.setText(m_boardDetail.getBoard_name());
        tvLocationName.setText(m_boardDetail.getLocation_name());

        if (pref.getServerMode().equals("DEMO")) {
        }

        // Config texts are applied only when the config load succeeded; a null text hides its
        // view, and after a failed load both views keep their layout content.
        if (configFile.isSuccess()) {
            if (configFile.getText_queue_previous_en() != null) {
                txtQueuePreEn.setText(configFile.getText_queue_previous_en());
            } else {
                txtQueuePreEn.setVisibility(View.GONE);
            }

            if (configFile.getText_bottom() != null) {
                txtRemark.setText(configFile.getText_bottom());
            } else {
                txtRemark.setVisibility(View.GONE);
            }
        }

        // Only the first file name in imagePrintLogo is used, loaded from the logo folder under
        // storageManager; without one the layout's image stays.
        if (imagePrintLogo != null && imagePrintLogo.size() > 0) {
            imgLogo.setImageBitmap(BitmapFactory.decodeFile(storageManager.getPathAds("/picture_logo/") + imagePrintLogo.get(0)));
        }

        // QRGen encodes qrCode and returns it as a bitmap for the image view.
        imgQR.setImageBitmap(QRCode.from(qrCode).bitmap());

        mContImage.setDrawingCacheEnabled(true);
        // The view is never attached to a window, so it has to be measured and laid out by hand,
        // once its images are set, before its drawing cache has a size. UNSPECIFIED lets it take
        // its natural size.
        mContImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mContImage.layout(0, 0, mContImage.getMeasuredWidth(), mContImage.getMeasuredHeight());
        mContImage.buildDrawingCache(true);

        // The bitmap is taken while the cache is still enabled, because the cache is turned off on
        // the next step.
        Bitmap bitmap = Bitmap.createBitmap(mContImage.getDrawingCache());

        mContImage.setDrawingCacheEnabled(false);

        // The printed width is the layout's measured width, so the layout decides how wide the
        // image comes out on paper.
        bixolonPrinter.printBitmap(bitmap, 1, mContImage.getMeasuredWidth(), 45, false);

    }


    /**
     * If both texts plus one space don't fit in LINE_CHARS, they are sent as two calls, left with
     * alignment 0 and right with alignment 2; otherwise one padded line is built.
     */
    public void printTextTwoColumns(String leftText, String rightText) {
        if (leftText.length() + rightText.length() + 1 > LINE_CHARS) {
            int alignment = 0;
            int attribute = 0;
            attribute |= 2;

            bixolonPrinter.printText(leftText, alignment, attribute, 0, false);

            alignment = 2;
            attribute = 0;
            attribute |= 2;

            bixolonPrinter.printText(rightText, alignment, attribute, 0, false);
        } else {
            // The padding fills the gap so the right text ends at the line edge; the check above
            // leaves at least one space.
            int padding = LINE_CHARS - leftText.length() - rightText.length();
            // Example: left "Total" (5 characters) and right "A012" (4) give 23 spaces, so the
            // line is exactly 32 characters.
            String paddingChar = "";
            for (int i = 0; i < padding; i++) {
                paddingChar = paddingChar.concat(" ");
            }

            int alignment = 0;
            int attribute = 0;
            attribute |= 2;

            bixolonPrinter.printText(leftText + paddingChar + rightText, alignment, attribute, 0, false);
        }
    }

    /**
     * Reads the static flag, so it reflects the connection state set through any instance.
     */
    public Boolean getConnectedPrinter() {
        return connectedPrinter;
    }

    /**
     * Writes the static field shared by all instances.
     */
    public void setConnectedPrinter(Boolean connectedPrinter) {
        BixolonPrinterApi.connectedPrinter = connectedPrinter;
    }

    public List<String> getPairedPrinters() {
        return pairedPrinters;
    }

    /**
     * Replacing the list changes which addresses the Bluetooth scan handler treats as known, and
     * so whether it connects.
     */
    public void setPairedPrinters(List<String> pairedPrinters) {
        this.pairedPrinters = pairedPrinters;
    }

    public BixolonPrinter getBixolonPrinter() {
        return bixolonPrinter;
    }

    /**
     * The handler, scan task and print methods use whichever printer this field holds at the
     * moment of each call.
     */
    public void setBixolonPrinter(BixolonPrinter bixolonPrinter) {
        this.bixolonPrinter = bixolonPrinter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getActivityPause() {
        return isActivityPause;
    }

    /**
     * Checked only when the connection-lost toast arrives.
     */
    public void setActivityPause(Boolean activityPause) {
        isActivityPause = activityPause;
    }

    /**
     * Background loop that requests a scan each second while no printer is connected;
     * onProgressUpdate runs on the UI thread, where the library calls are made.
     */
    public class PairWithPrinterTask extends AsyncTask<Void, Void, Void> {
        boolean running = true;
        /**
         * Shadows the outer scanCount, so each task starts its own cycle at zero.
         */
        int scanCount = 0;

        public PairWithPrinterTask() {
            BluetoothUtil.startBluetooth();
        }

        public void stop() {
            running = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (running) {
                // The null check guards the boxed static Boolean before it is unboxed.
                if (connectedPrinter == null || !connectedPrinter)
                    publishProgress();
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Twenty scans, then one disconnect with a reset, so a full cycle is 21 published
            // ticks, about 21 seconds while unconnected.
            if (scanCount < 20) {
                bixolonPrinter.findBluetoothPrinters();
                scanCount++;
            } else {
                bixolonPrinter.disconnect();
                scanCount = 0;
            }


        }
    }

    /**
     * Wraps text for a TextView with the same breaking rule as printText but returns one string
     * with newlines between pieces; text of up to LINE_CHARS characters comes back unchanged.
     * Example: 40 characters with no space give the first 32 characters, a newline, then the last
     * 8.
     */
    private String cutText(String text) {

        if (text.length() > LINE_CHARS) {
            String textToPrintInNextLineFull = "";
            String textToPrintInNextLine = "";
            while (text.length() > LINE_CHARS) {
                textToPrintInNextLine = text.substring(0, LINE_CHARS);
                int skip = 0;
                if (textToPrintInNextLine.lastIndexOf(" ") != -1) {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, textToPrintInNextLine.lastIndexOf(" ")).trim() + "\n";
                } else {
                    textToPrintInNextLine = textToPrintInNextLine.substring(0, LINE_CHARS).trim() + "\n";
                    // skip takes off the newline's count when the piece is a hard 32-character
                    // cut, so the rest starts at index 32.
                    skip = 1;
                }
                textToPrintInNextLineFull += textToPrintInNextLine;
                text = text.substring(textToPrintInNextLine.length() - skip, text.length());
            }

            text = textToPrintInNextLineFull + text;


        }

        return text;
    }

}
