/*
 * Keeps one web socket subscription per instance. connectServiceSocket closes any earlier client,
 * builds the address from the socket endpoint plus the board and user tokens, and connects. Each
 * text message is read as JSON into an M_WaitingQueueList. That list, the message's status_type
 * and a success flag then go to onResponse on the main thread through mainHandler. Opening and
 * closing are reported through onNetworkConnect on the socket's own thread, and errors are only
 * logged.
 */
package com.syvovik.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvovik.datamodel.M_WaitingQueueList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * Subscribes the kiosk to its board's broadcast (URLRequest.getEndpointSocket). Each message is
 * the waiting counts of groups A to D, handed to onResponse on the UI thread; the connection's
 * state goes to onNetworkConnect: STATUS_DISCONNECTED (1000) or STATUS_CONNECTED.
 */
public class CallWebSocketService {
    private static final String TAG = "CallWebSocketService";
    public static final int STATUS_DISCONNECTED = 1000;
    public static final int STATUS_CONNECTED = 1200;

    private Context context;
    private WebSocketClient client;
    /**
     * It is bound to the main looper, so the posted callbacks run on the UI thread whatever thread
     * the socket uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface CallBackWebSocketListener {
        void onResponse(boolean isSuccess, int status_type, M_WaitingQueueList m_waitingQueueList);

        void onNetworkConnect(int status);
    }

    public CallWebSocketService(Context context) {
        this.context = context;
    }

    /**
     * Opens the subscription of the board (board_token) for the logged-in staff member
     * (user_token), closing an earlier one.
     */
    public void connectServiceSocket(final CallBackWebSocketListener listener, String board_token, String user_token) {
        // The old client's onClose then reports STATUS_DISCONNECTED to the listener it was given.
        if (client != null) {
            client.close();
        }
        // For example, tokens 1234 and abc give the endpoint with board_token=1234 and
        // user_token=abc appended as query parameters, encoded by Uri.Builder.
        URI uri = URI.create(Uri.parse(URLRequest.getEndpointSocket(context)).buildUpon()
                .appendQueryParameter("board_token", board_token)
                .appendQueryParameter("user_token", user_token)
                .build().toString());
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onNetworkConnect(STATUS_CONNECTED);
            }

            @Override
            public void onMessage(String message) {
                boolean isSuccess = true;
                // It stays 0 when the message has no status_type field.
                int status_type = 0;
                M_WaitingQueueList waitingQueueList = null;
                try {
                    JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                    if (json.has("status_type")) {
                        status_type = json.get("status_type").getAsInt();
                    }
                    waitingQueueList = new Gson().fromJson(json, M_WaitingQueueList.class);
                } catch (Exception e) {
                    // Any parse failure, including a message that is not a JSON object, gives
                    // isSuccess false with a null list. status_type keeps whatever was read before
                    // the failure.
                    Log.e(TAG, "unreadable message: " + message);
                    isSuccess = false;
                }
                // Copied into final locals so the Runnable can capture them.
                final boolean success = isSuccess;
                final int type = status_type;
                final M_WaitingQueueList list = waitingQueueList;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(success, type, list);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "closed: " + code + " " + reason);
                listener.onNetworkConnect(STATUS_DISCONNECTED);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "error: " + ex);
            }
        };
        client.connect();
    }
}
