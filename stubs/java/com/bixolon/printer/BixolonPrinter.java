package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the receipt printer maker's SDK class and the printer behind it (a device, not
 * rebuilt here). It finds printers among the Bluetooth devices bonded to the default adapter and
 * the USB devices attached to the UsbManager, reports to the Handler it is given with the message
 * numbers that BixolonPrinterApi handles, and, in place of a printer, logs each print command
 * readably under the tag "BixolonPrinter" (at INFO; discovery and connection at DEBUG, a command
 * dropped for want of a connected printer at WARN), so that the whole ticket can be read from
 * the log.
 */
public class BixolonPrinter {
    public static final String TAG = "BixolonPrinter";
    /** debug logging of the SDK's encoders */
    public static boolean D = false;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final Context context;
    private final Handler handler;
    private int state = STATE_NONE;
    /** the Bluetooth address of the connected printer, or null for a USB printer */
    private String connectedAddress;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Answers with the bonded devices (null when there are none), or asks for Bluetooth to be
     * enabled when it is off.
     */
    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            toast("Requested that Bluetooth be enabled");
            return;
        }
        checkConnection();
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        Log.d(TAG, "findBluetoothPrinters: " + (bonded == null ? 0 : bonded.size()) + " bonded");
        send(MESSAGE_BLUETOOTH_DEVICE_SET, bonded == null || bonded.isEmpty() ? null : new HashSet<>(bonded));
    }

    public void connect(String address) {
        setState(STATE_CONNECTING);
        if (bondedDevice(address) != null) {
            connectedAddress = address;
            Log.d(TAG, "connected to " + address);
            setState(STATE_CONNECTED);
        } else {
            toast("Unable to connect device");
            setState(STATE_NONE);
        }
    }

    /**
     * Answers with the attached USB devices, or null when there are none.
     */
    public void findUsbPrinters() {
        Map<String, UsbDevice> devices = usbDevices();
        send(MESSAGE_USB_DEVICE_SET, devices.isEmpty() ? null : new HashSet<>(devices.values()));
    }

    public void connect(UsbDevice device) {
        setState(STATE_CONNECTING);
        if (device != null && usbDevices().containsValue(device)) {
            connectedAddress = null;
            Log.d(TAG, "connected to USB " + device.getDeviceName());
            setState(STATE_CONNECTED);
        } else {
            toast("Unable to connect device");
            setState(STATE_NONE);
        }
    }

    /**
     * Connects to the first attached USB device.
     */
    public void connect() {
        Map<String, UsbDevice> devices = usbDevices();
        connect(devices.isEmpty() ? null : devices.values().iterator().next());
    }

    public void disconnect() {
        if (state != STATE_NONE) {
            connectedAddress = null;
            Log.d(TAG, "disconnected");
            setState(STATE_NONE);
        }
    }

    public void setSingleByteFont(int codePage) {
        print("setSingleByteFont " + codePage);
    }

    public void setDoubleByteFont(int font) {
        print("setDoubleByteFont " + font);
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        print("printText align=" + alignment + " attribute=" + attribute + " size=" + size + ": " + text);
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        print("printBitmap " + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight())
                + " align=" + alignment + " width=" + width + " level=" + level);
    }

    public void printQrCode(String data, int alignment, int model, int size, boolean getResponse) {
        print("printQrCode align=" + alignment + " model=" + model + " size=" + size + ": " + data);
    }

    public void lineFeed(int lines, boolean getResponse) {
        print("lineFeed " + lines);
    }

    public void cutPaper(boolean getResponse) {
        print("cutPaper");
    }

    public void kickOutDrawer(int connector) {
        print("kickOutDrawer " + connector);
    }

    private void print(String command) {
        checkConnection();
        if (state == STATE_CONNECTED) {
            Log.i(TAG, command);
        } else {
            Log.w(TAG, "not connected, dropped: " + command);
        }
    }

    /**
     * A Bluetooth printer that is no longer bonded, or whose adapter was turned off, has lost
     * its connection.
     */
    private void checkConnection() {
        if (state == STATE_CONNECTED && connectedAddress != null && bondedDevice(connectedAddress) == null) {
            connectedAddress = null;
            setState(STATE_NONE);
            toast("Device connection was lost");
        }
    }

    private BluetoothDevice bondedDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices() == null) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(address)) {
                return device;
            }
        }
        return null;
    }

    private Map<String, UsbDevice> usbDevices() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return usbManager.getDeviceList();
    }

    private void setState(int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private void send(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    private void toast(String text) {
        Message message = handler.obtainMessage(MESSAGE_TOAST);
        Bundle data = new Bundle();
        data.putString("toast", text);
        message.setData(data);
        message.sendToTarget();
    }
}
