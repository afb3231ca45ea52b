/*
 * Opens a USB printer link: connect scans the attached devices for the first one whose vendor ID
 * and interface class, subclass and protocol all match the constants, opens it and claims that
 * interface. A successful claim starts a WaiterThread, which reads the bulk IN endpoint into
 * readQueue until the transfer fails or bIsConnected turns false, while write sends data out
 * through the bulk OUT endpoint in chunks. bIsConnected is static and shared by every instance;
 * the constructor, disconnect and setConnectionFlag set it, and the reader thread checks it after
 * each read. disconnect releases the interface and closes the connection.
 */
package com.fenvilia.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;

public class UsbService {
    private static final String TAG = UsbService.class.getSimpleName();

    /**
     * A device is considered only when its vendor ID equals this value, and then only an interface
     * matching all three values below.
     */
    private static final int VENDOR_ID = 0x1504;

    private static final int INTERFACE_CLASS = 7;
    private static final int INTERFACE_SUBCLASS = 1;
    private static final int INTERFACE_PROTOCOL = 2;

    public static boolean bIsConnected = false;

    private final UsbManager usbManager;

    private final CommonService service;
    private final BlockingQueue<byte[]> readQueue;

    private UsbInterface usbInterface;
    private UsbDeviceConnection usbDeviceConnection;

    private WaiterThread waiterThread;

    public UsbService(Context context, CommonService service, BlockingQueue<byte[]> readQueue) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.service = service;
        this.readQueue = readQueue;
        bIsConnected = false;
    }

    public void setConnectionFlag(boolean bFlag){
        bIsConnected = bFlag;
    }

    /**
     * Devices without a matching interface give null, and setUsbInterface then opens nothing and
     * returns false, so the loop moves on; it stops at the first claimed interface. An empty
     * device list or no match leaves usbDeviceConnection null and throws "open failed".
     */
    void connect() throws Exception {
        Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();

            UsbInterface _interface = findUsbInterface(device);
            if (setUsbInterface(device, _interface)) {
                break;
            }
        }

        if (usbDeviceConnection == null) {
            throw new Exception("open failed");
        }
    }

    /**
     * Passing nulls makes setUsbInterface release and close the current connection without opening
     * another; the cleared flag makes a running reader return after its current transfer.
     */
    void disconnect() {
        bIsConnected = false;
        setUsbInterface(null, null);
    }

    private UsbInterface findUsbInterface(UsbDevice device) {
        if (device.getVendorId() == VENDOR_ID) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface _interface = device.getInterface(i);

                if (_interface.getInterfaceClass() == INTERFACE_CLASS
                        && _interface.getInterfaceSubclass() == INTERFACE_SUBCLASS
                        && _interface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
                    return _interface;
                }
            }
        }

        return null;
    }

    /**
     * Any open connection is always released and closed first, so at most one interface is held.
     * The finally block interrupts and drops a reader thread whenever no connection is held
     * afterwards, which is what disconnect relies on.
     */
    private boolean setUsbInterface(UsbDevice device, UsbInterface _interface) {
        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }

        UsbDeviceConnection tmp = null;
        boolean result = false;
        try
        {
            if ((device != null) && (_interface != null)) {
                tmp = usbManager.openDevice(device);

                if (tmp != null) {
                    // Passing true asks Android to detach a kernel driver that holds the
                    // interface.
                    if (tmp.claimInterface(_interface, true)) {
                        usbDeviceConnection = tmp;
                        usbInterface = _interface;
                        // The WaiterThread constructor throws IllegalArgumentException when a bulk
                        // IN or OUT endpoint is missing, and that exception propagates out of
                        // setUsbInterface and connect.
                        waiterThread = new WaiterThread(usbDeviceConnection, usbInterface);
                        waiterThread.start();
                        result = true;
                    }
                    else {
                        tmp.close();
                    }
                }
            }
        }
        finally
        {

            if ((usbDeviceConnection == null) && (waiterThread != null)) {
                waiterThread.interrupt();
                waiterThread = null;
            }
        }
        return result;
    }

    void write(byte[] buffer) {
        if (waiterThread != null) {
            waiterThread.write(buffer);
        }
    }

    private class WaiterThread extends Thread {
        final int MAX_PACKET_SIZE = 16384;

        final UsbDeviceConnection               deviceConnection;
        final UsbEndpoint                       endpointIn;
        final UsbEndpoint                       endpointOut;
        final String                            serial;

        public WaiterThread(UsbDeviceConnection deviceConnection, UsbInterface _interface) {
            this.deviceConnection = deviceConnection;
            this.serial = this.deviceConnection.getSerial();

            UsbEndpoint epOut = null;
            UsbEndpoint epIn = null;

            // If the interface has several bulk endpoints of one direction, the last one found is
            // kept.
            for (int i = 0; i < _interface.getEndpointCount(); i++) {
                UsbEndpoint ep = _interface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epOut = ep;
                    } else {
                        epIn = ep;
                    }
                }
            }

            if (epOut == null || epIn == null) {
                throw new IllegalArgumentException("not all endpoints found");
            }

            endpointOut = epOut;
            endpointIn = epIn;
            bIsConnected = true;
        }

        void write(byte[] buffer) {
            int offset = 0;

            // Data goes out in chunks of at most MAX_PACKET_SIZE: 40000 bytes become 16384, 16384
            // and 7232. A timeout of 0 waits without limit, and a negative result stops sending
            // the remaining chunks without any report.
            while (offset < buffer.length) {
                int len;
                if (offset + MAX_PACKET_SIZE > buffer.length) {
                    len = buffer.length - offset;
                } else {
                    len = MAX_PACKET_SIZE;
                }

                byte[] buf = BXLUtility.copyOfRange(buffer, offset, offset + len);
                int bytes_transferred = deviceConnection.bulkTransfer(endpointOut, buf, buf.length, 0);

                if (bytes_transferred < 0) {
                    break;
                }
                offset += len;
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes_transferred;

            try
            {
                while (!Thread.currentThread().isInterrupted()) {
                    // Blocks without a timeout, so an interrupt is only seen after a transfer
                    // returns; a negative result, for example after the device is unplugged,
                    // ends the thread and reports the device offline.
                    bytes_transferred = deviceConnection.bulkTransfer(endpointIn, buffer, buffer.length, 0);

                    // Each read is copied so that queued arrays never share the reused buffer; a
                    // zero-length read is neither queued nor treated as an error.
                    if (bytes_transferred > 0) {
                        byte[] readBuf = BXLUtility.copyOfRange(buffer, 0, bytes_transferred);
                        readQueue.put(readBuf);
                    }
                    else if (bytes_transferred < 0) {
                        bIsConnected = false;
                        service.setPowerState(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
                        return;
                    }

                    if (!bIsConnected) {
                        // Data not yet taken from the queue is discarded when the connection is
                        // flagged as closed.
                        readQueue.clear();
                        return;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Offline is also reported when the put is interrupted.
                service.setPowerState(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
            }
        }
    }
}
