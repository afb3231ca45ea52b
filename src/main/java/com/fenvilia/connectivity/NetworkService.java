package com.fenvilia.connectivity;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;

/**
 * One TCP socket connection. A single-thread executor first runs the connect and then the reader
 * loop, so a new connect cannot start while a reader is still running on it.
 */
public class NetworkService {
    private static final String TAG = NetworkService.class.getSimpleName();

    // Constants that indicate the current connection state
    static final int STATE_NONE = 0;       // we're doing nothing
    static final int STATE_CONNECTING = 1; // now connecting to remote device
    static final int STATE_CONNECTED = 2;  // now connected to remote device

    /**
     * Static, so it is shared by every instance; a new instance, stop() or a new ConnectedThread
     * changes it for all of them. Volatile, so the reader thread sees a change at once.
     */
    public static volatile boolean bIsConnected = false;

    private final CommonService             service;
    private final BlockingQueue<byte[]>     readQueue;

    private final ExecutorService           executorService;
    private ConnectCallable                 connectCallable;
    private ConnectedThread                 connectedThread;

    private String                          connectedAddress = null;

    private int                             state;

    public NetworkService(CommonService service, BlockingQueue<byte[]> readQueue) {
        this.executorService = Executors.newSingleThreadExecutor();
        this.state = STATE_NONE;
        this.service = service;
        this.readQueue = readQueue;
        bIsConnected = false;
    }

    public void setConnectionFlag(boolean bFlag) {
        bIsConnected = bFlag;
    }

    private synchronized void setState(int state) {
        this.state = state;
        switch (this.state) {
            case STATE_CONNECTED:
                break;
            case STATE_CONNECTING:
                break;
        }
    }

    synchronized int getState() {
        return this.state;
    }

    /**
     * Blocks the caller until the socket connects or fails; it holds this lock only while it
     * starts the attempt, so stop() can cancel the wait and write() drops its bytes meanwhile.
     */
    public void connect(String address, int port) throws InterruptedException, ExecutionException, IOException {
        Future<Socket> attempt;
        synchronized (this) {
            // Cancel any thread currently attempting a connection
            if (this.state == STATE_CONNECTING && connectCallable != null) {
                connectCallable.cancel();
                connectCallable = null;
            }

            // Cancel any thread currently running a connection
            if (connectedThread != null) {
                connectedThread.cancel();
                connectedThread = null;
            }

            setState(STATE_CONNECTING);

            connectCallable = new ConnectCallable(address, port);
            attempt = executorService.submit(connectCallable);
        }

        Socket socket;

        try {
            // InetSocketAddress resolves the host and connect() has no timeout, so only closing
            // the socket or an outer timeout ends a hanging attempt.
            socket = attempt.get();
        }
        catch (InterruptedException | ExecutionException e) {
            // A failed attempt shuts the executor down, so this instance cannot connect again; a
            // new NetworkService is needed.
            stop();
            throw e;
        }

        connectCallable = null;
        connected(socket);
    }

    private synchronized void connected(Socket socket) throws InterruptedException {
        if (connectCallable != null) {
            connectCallable = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(socket);
        executorService.execute(connectedThread);

        // getInetAddress().toString() yields the "hostname/ip" form.
        connectedAddress = socket.getInetAddress().toString();

        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        bIsConnected = false;

        if (connectCallable != null) {
            connectCallable.cancel();
            connectCallable = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Interrupting does not unblock a socket read, which is why the socket is closed first,
        // making read() throw and the reader exit.
        executorService.shutdownNow();
        try {
            while (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
        }

        setState(STATE_NONE);
    }

    /**
     * Writes made before the connect finishes, or after stop, are dropped.
     */
    public void write(byte[] out) {
        synchronized (this) {
            if (state == STATE_CONNECTED) {
                connectedThread.write(out);
            }
        }
    }

    private class ConnectCallable implements Callable<Socket> {
        final String                                    address;
        final int                                       port;
        final Socket                                    socket;

        public ConnectCallable(String address, int port) throws IOException {
            this.address = address;
            this.port = port;
            this.socket = new Socket();
        }

        public Socket call() throws Exception {
            try {
                InetSocketAddress remoteAddr = new InetSocketAddress(address, port);
                socket.connect(remoteAddr);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException e2) {
                }
                throw e;
            }

            return socket;
        }

        void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private class ConnectedThread extends Thread {
        final Socket                                    socket;
        final InputStream                               inputStream;
        final OutputStream                              outputStream;

        public ConnectedThread(Socket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects
            // because member streams are final
            try {
                tmpIn = this.socket.getInputStream();
                tmpOut = this.socket.getOutputStream();
            } catch (IOException e) {
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
            // Reset to true for every new connection, which overrides an earlier
            // setConnectionFlag(false).
            bIsConnected = true;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;
            byte[] readBuf;

            // Keep listening to the InputStream while connected
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Blocks until data arrives; -1 at end of stream means the peer closed the
                        // connection, which is handled as a read error.
                        bytes = inputStream.read(buffer);
                        if (bytes < 0) {
                            throw new IOException("connection closed by the peer");
                        }
                        if (bytes > 0) {
                            readBuf = BXLUtility.copyOfRange(buffer, 0, bytes);
                            readQueue.put(readBuf);
                        }

                        if (!bIsConnected) {
                            return;
                        }
                    } catch (IOException e) {
                        // Any read error, including the socket being closed by cancel() or stop(),
                        // reports the device as power-off/offline.
                        service.setPowerState(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        /**
         * A write error reports the device as power-off/offline, as a read error does.
         */
        void write(byte[] buffer) {
            try {
                outputStream.write(buffer);

            } catch (IOException e) {
                service.setPowerState(JposConst.JPOS_SUE_POWER_OFF_OFFLINE, true);
            }
        }

        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
