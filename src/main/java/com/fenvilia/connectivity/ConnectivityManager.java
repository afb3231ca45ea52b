/*
 * Keeps one shared connection manager that opens a printer link over Bluetooth, Bluetooth LE,
 * Ethernet/Wi-Fi, USB or Wi-Fi Direct, picking the transport from the bus name passed to connect.
 * connect stores the chosen ConnectionType, builds a task that replaces any earlier service of
 * that kind, and runs it on a fresh single-thread executor, bounded by the timeout when it is
 * positive. write, setConnectionFlag, getDeviceName and disconnect then dispatch on connectionType
 * to the matching service field. disconnect also shuts down that executor, so it both tears down a
 * failed connect and ends a working one.
 */
package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvilia.services.CommonService;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jpos.JavaPOSContext;
import jpos.events.JposEvent;

public class ConnectivityManager {
    private static final String TAG = ConnectivityManager.class.getSimpleName();

    public enum ConnectionType {
        NONE,
        BLUETOOTH,
        BLUETOOTH_LE,
        NETWORK,
        USB,
        WIFI_DIRECT,
    }

    /**
     * Created on first use; getInstance is synchronized so two threads calling it at once cannot
     * build two managers.
     */
    private static ConnectivityManager instance;

    private BluetoothService bluetoothService;
    private BluetoothLEService bluetoothLEService;
    private NetworkService  networkService;
    private UsbService      usbService;
    private WifiP2pService  wifiP2pService;
    /**
     * Starts at 20 and changes only through setBleIntervalTime.
     */
    private int bluetoothLEInterval = 20;

    /**
     * Selects which service field every dispatch method uses; NONE makes write, setConnectionFlag
     * and getDeviceName do nothing and disconnect only shut down the executor.
     */
    private ConnectionType  connectionType;

    private ExecutorService executorService;
    /**
     * Kept from the last connect so that disconnect can use it as its wait period for the
     * executor.
     */
    private int timeout;

    private ConnectivityManager() {
        connectionType = ConnectionType.NONE;
    }

    public static synchronized ConnectivityManager getInstance() {
        if (instance == null) {
            instance = new ConnectivityManager();
        }
        return instance;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * deviceBus must equal one of the exact strings tested below; any other value leaves task
     * null, so the method returns without connecting and without changing connectionType, and a
     * null deviceBus throws NullPointerException at the first equals. The timeout is in
     * milliseconds and a value of zero or less waits without limit. On any failure the connection
     * is torn down before the exception is rethrown, and an ExecutionException is unwrapped to its
     * cause.
     */
    public void connect(final CommonService service, final BlockingQueue<byte[]> readQueue, final BlockingQueue<JposEvent> eventQueue, String deviceBus, final String address, final boolean secure, int timeout, final String wifiDirectPin) throws Exception {
        this.timeout = timeout;

        Callable<?> task = null;

        if (deviceBus.equals("Bluetooth")) {
            // Set before the task runs, so that disconnect on a timeout or failure stops the
            // service of this same type.
            connectionType = ConnectionType.BLUETOOTH;

            task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (bluetoothService != null) {
                        bluetoothService.stop();
                        bluetoothService = null;
                    }

                    bluetoothService = new BluetoothService(JavaPOSContext.getInstance().getContext(), service, readQueue);

                    // Android's getRemoteDevice accepts only upper-case hex digits in a Bluetooth
                    // address, hence the conversion.
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                    bluetoothService.connect(device, secure);

                    return null;
                }
            };
        }
        else if (deviceBus.equals("Bluetooth Low Energy")) {
            connectionType = ConnectionType.BLUETOOTH_LE;

            task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (bluetoothLEService != null) {
                        bluetoothLEService.disconnect();
                        bluetoothLEService = null;
                    }

                    bluetoothLEService = new BluetoothLEService(JavaPOSContext.getInstance().getContext(), service, readQueue);
                    bluetoothLEService.connect(address.toUpperCase(Locale.getDefault()));

                    // wait until the connected state (2) is reached
                    while (bluetoothLEService.getState() != 2) {
                        // Polls every 500 ms; with a positive timeout the get() below bounds this
                        // loop, otherwise it waits until state 2 is reached.
                        Thread.sleep(500);
                    }

                    return null;
                }
            };
        }
        else if (deviceBus.equals("Ethernet") || deviceBus.equals("Wi-Fi")) {
            connectionType = ConnectionType.NETWORK;

            final int DEFAULT_PORT = 9100;

            task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (networkService != null) {
                        networkService.stop();
                        networkService = null;
                    }

                    networkService = new NetworkService(service, readQueue);

                    // Only the first two parts are used: "h:6101" connects to host h on port 6101,
                    // and a plain "h" uses DEFAULT_PORT. A port that is not a number makes
                    // Integer.valueOf throw NumberFormatException, which connect rethrows as the
                    // cause of the ExecutionException.
                    String[] s = address.split(":");
                    if (s.length > 1) {
                        networkService.connect(s[0], Integer.valueOf(s[1]));
                    }
                    else {
                        networkService.connect(address, DEFAULT_PORT);
                    }

                    return null;
                }
            };
        }
        else if (deviceBus.equals("USB")) {
            connectionType = ConnectionType.USB;

            task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (usbService != null) {
                        usbService.disconnect();
                        usbService = null;
                    }

                    usbService = new UsbService(JavaPOSContext.getInstance().getContext(), service, readQueue);
                    usbService.connect();
                    return null;
                }
            };
        }
        else if (deviceBus.equals("Wi-Fi Direct")) {
            connectionType = ConnectionType.WIFI_DIRECT;

            task = new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    if (wifiP2pService != null) {
                        wifiP2pService.disconnect();
                        wifiP2pService = null;
                    }

                    wifiP2pService = new WifiP2pService(JavaPOSContext.getInstance().getContext(), service, readQueue, eventQueue);
                    // Unlike the other buses, Wi-Fi Direct gets the lower-cased address, a fixed
                    // port and the caller's timeout, plus the event queue.
                    wifiP2pService.connect(address.toLowerCase(Locale.getDefault()), 9100, timeout);

                    return null;
                }
            };
        }

        if (task != null) {

            // A new executor per connect; disconnect shuts it down and clears the field.
            executorService = Executors.newSingleThreadExecutor();

            try {
                if (timeout > 0) {
                    executorService.submit(task).get(timeout, TimeUnit.MILLISECONDS);
                }
                else {
                    executorService.submit(task).get();
                }
            }
            catch (InterruptedException | TimeoutException e) {
                // For a timeout, disconnect stops the half-open service and shutdownNow interrupts
                // the still-running task thread before the exception reaches the caller.
                disconnect();
                throw e;
            }
            catch (ExecutionException e) {
                disconnect();
                throw (Exception) e.getCause();
            }
        }
    }

    /**
     * Only the Bluetooth, network and USB services take the flag; for Bluetooth LE and Wi-Fi
     * Direct the call is ignored.
     */
    public void setConnectionFlag(boolean bFlag) {
        switch (connectionType) {
            case BLUETOOTH:
                if (bluetoothService != null) {
                    bluetoothService.setConnectionFlag(bFlag);
                }
                break;

            case NETWORK:
                if (networkService != null) {
                    networkService.setConnectionFlag(bFlag);
                }
                break;

            case USB:
                if (usbService != null) {
                    usbService.setConnectionFlag(bFlag);
                }
                break;
        }
    }

    /**
     * For Bluetooth, Bluetooth LE and network the method spins until the stopped service reports
     * state 0 before dropping it; USB and Wi-Fi Direct are dropped right after their disconnect
     * call. Then the executor is shut down and awaited.
     */
    public void disconnect() {
        switch (connectionType) {
            case BLUETOOTH:
                bluetoothService.stop();
                while (bluetoothService.getState() != 0) {}
                bluetoothService = null;
                break;

            case BLUETOOTH_LE:
                bluetoothLEService.stop();
                while (bluetoothLEService.getState() != 0) {}
                bluetoothLEService = null;
                break;

            case NETWORK:
                networkService.stop();
                while (networkService.getState() != NetworkService.STATE_NONE) {}
                networkService = null;
                break;

            case USB:
                usbService.disconnect();
                usbService = null;
                break;

            case WIFI_DIRECT:
                wifiP2pService.disconnect();
                wifiP2pService = null;
                break;
        }

        // Reset before the executor is shut down, so later writes are dropped even while the old
        // task thread is still ending.
        connectionType = ConnectionType.NONE;

        if (executorService != null) {
            executorService.shutdownNow();
            try {
                // Waits in slices of the stored timeout, or 100 ms when it is zero or less, until
                // the thread has ended; an interrupt ends the wait early.
                while (!executorService.awaitTermination((timeout > 0) ? timeout : 100, TimeUnit.MILLISECONDS)) {
                }
            } catch (InterruptedException e) {
            }
            executorService = null;
        }
    }

    /**
     * With no active connection the bytes are silently dropped.
     */
    public void write(byte[] buffer) {
        switch (connectionType) {
            case BLUETOOTH:
                bluetoothService.write(buffer);
                break;

            case BLUETOOTH_LE:
                bluetoothLEService.write(buffer);
                break;

            case NETWORK:
                networkService.write(buffer);
                break;

            case USB:
                usbService.write(buffer);
                break;

            case WIFI_DIRECT:
                wifiP2pService.write(buffer);
                break;
        }
    }

    /**
     * Only the Bluetooth transports report a name; every other type returns null.
     */
    public String getDeviceName() {
        String name = null;

        switch (connectionType) {
            case BLUETOOTH:
                name = bluetoothService.getDeviceName();
                break;
            case BLUETOOTH_LE:
                name = bluetoothLEService.getDeviceName();
                break;
        }

        return name;
    }
    
    public void setBleIntervalTime(int bleInterval) {
        bluetoothLEInterval = bleInterval;
    }

    public int getBleIntervalTime() {
        return bluetoothLEInterval;
    }

}
