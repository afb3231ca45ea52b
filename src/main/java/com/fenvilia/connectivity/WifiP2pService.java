/*
 * Connects a POS service to a Wi-Fi Direct peer and then hands the link to a NetworkService
 * socket. connect stores the target and registers a receiver for four P2P broadcasts, then starts
 * discovery. A peers-changed broadcast leads to requestPeers, whose callback asks the framework to
 * connect to the stored address. A connected broadcast leads to requestConnectionInfo, whose
 * callback opens the socket to the group owner and runs the service's queued runnables on a
 * single-thread executor. Status changes go out as StatusUpdateEvents on the shared event queue,
 * and disconnect undoes the registration, the group, the socket and the executor.
 */
package com.fenvilia.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import jpos.JposConst;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Implements both listener interfaces so it can pass itself to requestPeers and
 * requestConnectionInfo, and both callbacks run on callbackThread.
 */
public class WifiP2pService implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
    private static final String TAG = WifiP2pService.class.getSimpleName();

    private final WifiP2pManager wifiP2pManager;
    private final WifiP2pManager.Channel channel;
    private final Context context;
    private final CommonService service;
    /**
     * Only handed on to each new NetworkService, which fills it with incoming data.
     */
    private final BlockingQueue<byte[]> readQueue;
    /**
     * Receives POWER_ONLINE when a connect request is accepted, and POWER_OFF_OFFLINE when
     * discovery fails, the connect request fails, or socket setup or the runnables fail or time
     * out.
     */
    private final BlockingQueue<JposEvent> eventQueue;

    /**
     * Refilled on each peer callback and cleared on a disconnected broadcast; only its size is
     * checked, since the connect targets deviceAddress rather than a listed device.
     */
    private final List<WifiP2pDevice> peerList = new ArrayList<>();
    private final AtomicBoolean isConnecting = new AtomicBoolean();
    private final HandlerThread callbackThread = new HandlerThread(TAG);

    private NetworkService networkService;
    private ExecutorService executorService;

    /**
     * deviceAddress, port and timeout are set by connect and read later by the callbacks, so
     * connect must run before any of them fire.
     */
    private String deviceAddress;
    private int port;
    private int timeout;

    /**
     * Null until the first this-device-changed broadcast arrives after connect registers the
     * receiver.
     */
    private WifiP2pDevice wifiP2pDevice;
    WifiP2pDevice getWifiP2pDevice() {
        return wifiP2pDevice;
    }

    public WifiP2pService(Context context, CommonService service, BlockingQueue<byte[]> readQueue, BlockingQueue<JposEvent> eventQueue) {
        // The thread is started before getLooper, which returns null for a thread that has not
        // been started.
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks on this channel run on a thread of their own, which the receiver shares, so
        // the socket connect and the wait for the queued runnables never block the main thread.
        callbackThread.start();
        channel = wifiP2pManager.initialize(context, callbackThread.getLooper(), null);

        this.context = context;
        this.service = service;
        this.readQueue = readQueue;
        this.eventQueue = eventQueue;
    }

    /**
     * Returns as soon as discovery is requested; the connection itself is made later in the
     * callbacks. A successful discovery request does nothing here because the peers-changed
     * broadcast drives the next step.
     */
    void connect(String deviceAddress, int port, int timeout) throws InterruptedException {
        this.deviceAddress = deviceAddress;
        this.port = port;
        this.timeout = timeout;

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        // Registered before discovery starts so the peers-changed broadcast it causes is caught;
        // the handler puts onReceive on the same thread as the channel callbacks.
        context.registerReceiver(receiver, filter, null, new Handler(callbackThread.getLooper()));
        wifiP2pManager.discoverPeers(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                try {
                    eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The group removal and the network service stop finish asynchronously on callbackThread,
     * possibly after this method returns; the executor shutdown instead blocks here.
     */
    void disconnect() {
        try {
            // Throws IllegalArgumentException when the receiver is not registered, as when connect
            // was never called or disconnect runs twice.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignore) {
        }

        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                // The network service is stopped once the group is removed, or once removing it
                // fails, as when the group is already gone.
                if (networkService != null) {
                    networkService.stop();
                    networkService = null;
                }
                callbackThread.quitSafely();
            }

            @Override
            public void onFailure(int reason) {
                onSuccess();
            }
        });

        if (executorService != null) {
            // shutdownNow interrupts the running task, and the loop polls every 100 ms until the
            // executor ends; an interrupt of the caller ends the wait early.
            executorService.shutdownNow();
            try {
                while (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) ;
            } catch (InterruptedException ignore) {
            }
            executorService = null;
        }
    }

    /**
     * With no open network service the buffer is dropped without any error.
     */
    void write(byte[] buffer) {
        if (networkService != null) {
            networkService.write(buffer);
        }
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        peerList.clear();
        peerList.addAll(peers.getDeviceList());
        // Returning before setting isConnecting lets the next peers-changed broadcast request
        // peers again.
        if (peerList.size() == 0) {
            return;
        }

        // Set before connect so the receiver stops requesting peers; cleared when the connect
        // request fails or in onConnectionInfoAvailable's finally block.
        isConnecting.set(true);

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        config.wps.setup = WpsInfo.KEYPAD;

        // Success only means the framework accepted the request; the link itself is reported later
        // by the connection-changed broadcast.
        wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                try {
                    eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_ONLINE));
                } catch (InterruptedException ignore) {
                }
            }

            @Override
            public void onFailure(int reason) {
                isConnecting.set(false);
                try {
                    eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // This return comes before the try, so the finally block does not run and isConnecting
        // keeps its value.
        if (!info.groupFormed) {
            return;
        }

        try {
            // Each formed-group callback stops the previous network service before replacing it.
            if (networkService != null) {
                networkService.stop();
            }
            networkService = new NetworkService(this.service, this.readQueue);
            // Opens the socket to the group owner's address on the port given to connect.
            networkService.connect(info.groupOwnerAddress.getHostAddress(), port);

            Callable<?> callable = new Callable<Void>() {
                public Void call() throws Exception {
                    ((POSPrinterBaseService) service).executeRunnbles(); // execute runnable
                    return null;
                }
            };

            // A new executor is created on every formed-group callback; the previous one, if any,
            // is shut down first.
            if (executorService != null) {
                executorService.shutdownNow();
            }
            executorService = Executors.newSingleThreadExecutor();
            // A timeout of zero or less waits with no limit for the queued runnables to finish; a
            // positive value is in milliseconds, and on expiry the connection is given up below,
            // while the task keeps running on the executor until disconnect shuts it down.
            if (timeout > 0) {
                // For example, a timeout of 5000 blocks this callback thread for up to five
                // seconds before a TimeoutException.
                executorService.submit(callable).get(timeout, TimeUnit.MILLISECONDS);
            } else {
                executorService.submit(callable).get();
            }
        } catch (final InterruptedException ignore) {
        } catch (final ExecutionException | IOException | TimeoutException e) {
            // A failed connect, a failed task or a timeout leaves no connection: the network
            // service is stopped and the printer reported offline.
            networkService.stop();
            // networkService cannot be null here, since it is assigned before any call that throws
            // these exceptions.
            networkService = null;
            try {
                eventQueue.put(new StatusUpdateEvent(service, JposConst.JPOS_SUE_POWER_OFF_OFFLINE));
            } catch (InterruptedException ignore) {
            }
        } finally {
            isConnecting.set(false);
        }
    }

    /**
     * Runs on callbackThread; only the peers-changed and connection-changed actions drive the
     * connection, while the device action just records details.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // The Wi-Fi P2P state is read but not acted on.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // Skipped while a connect is under way so a second connect request is not started.
                if (wifiP2pManager == null || isConnecting.get()) {
                    return;
                }
                wifiP2pManager.requestPeers(channel, WifiP2pService.this);

            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                if (wifiP2pManager == null) {
                    return;
                }

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

                // A connected state leads to the connection-info callback that opens the socket;
                // any other state clears the peer list.
                if (networkInfo.isConnected()) {
                    wifiP2pManager.requestConnectionInfo(channel, WifiP2pService.this);
                } else {
                    peerList.clear();
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                // Stores this device's own details, which getWifiP2pDevice returns.
                wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            }
        }
    };

    /**
     * Maps the WifiP2pDevice status constants to labels, with any other value giving "Unknown".
     */
    private String getDeviceStatus(int deviceStatus) {
        switch (deviceStatus) {
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";
        }
    }

    /**
     * Gives null for any reason code other than the three named constants.
     */
    private String getFailureReasonString(int reason) {
        switch (reason) {
            case WifiP2pManager.ERROR:
                return "ERROR";
            case WifiP2pManager.BUSY:
                return "BUSY";
            case WifiP2pManager.P2P_UNSUPPORTED:
                return "P2P_UNSUPPORTED";
            default:
                return null;
        }
    }

    /**
     * Cases 1 and 2 match the values of WifiP2pManager.WIFI_P2P_STATE_DISABLED and
     * WIFI_P2P_STATE_ENABLED; other values give null.
     */
    private String getStateString(int state) {
        switch (state) {
            case 1:
                return "WIFI_P2P_STATE_DISABLED";
            case 2:
                return "WIFI_P2P_STATE_ENABLED";
            default:
                return null;
        }
    }
}
