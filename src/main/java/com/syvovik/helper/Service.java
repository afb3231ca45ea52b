/*
 * Wraps each server call as a static method that builds a JSON body and hands it to post, with the
 * endpoint URL and the expected model class. post sends the body over HTTP POST with connect and
 * read timeouts and parses a 200 answer with one shared Gson instance. Any other status or any
 * exception is logged and turned into null, so callers must check for null. The calls block, so
 * they belong on a background thread.
 */
package com.syvovik.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvovik.datamodel.M_BoardDetail;
import com.syvovik.datamodel.M_Login;
import com.syvovik.datamodel.M_ResponseReqLanguage;
import com.syvovik.datamodel.M_Return;
import com.syvovik.datamodel.M_SubmitQueue;
import com.syvovik.datamodel.M_Update;
import com.syvovik.datapackage.P_CurrentVersion;
import com.syvovik.datapackage.P_Service;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The server calls. Each one posts its parameters as JSON to its URLRequest endpoint and reads
 * the JSON answer into its model; it returns null when the server can't be reached or answers
 * with something else. Called off the UI thread (ServiceListener).
 */
public class Service {
    private static final String TAG = "Service";
    /**
     * In milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;
    private static final Gson gson = new Gson();

    /**
     * The values go to body as name, value pairs, so login_name staff1 becomes a login_name
     * property holding staff1 in the posted object.
     */
    public static M_Login reqLogin(String login_name, String password, String board_token, Context context) {
        return post(URLRequest.getEndpoint(context) + URLRequest.URL_REQLOGIN,
                body("login_name", login_name, "password", password, "board_token", board_token), M_Login.class);
    }

    public static P_Service reqServiceList(String user_token, Context context) {
        return post(URLRequest.getEndpoint(context) + URLRequest.URL_REQSERVICELIST,
                body("user_token", user_token), P_Service.class);
    }

    /**
     * board_token picks another board than the one the user logged in to; empty means that one.
     */
    public static M_BoardDetail reqBoardDetail(String user_token, String board_token, Context context) {
        return post(URLRequest.getEndpoint(context) + URLRequest.URL_REQBOARDDETAIL,
                body("user_token", user_token, "board_token", board_token), M_BoardDetail.class);
    }

    /**
     * service_list is the comma-separated ids of the chosen services.
     */
    public static M_SubmitQueue submitQueue(String user_token, String service_list, Context context) {
        return post(URLRequest.getEndpoint(context) + URLRequest.URL_SUBMITQUEUEBYSERVICE,
                body("user_token", user_token, "service_list", service_list), M_SubmitQueue.class);
    }

    public static P_CurrentVersion reqCurrentVersion(String user_token, String app_name, Context context) {
        // The version calls go to their own endpoint, getEndpointUpdateVersion, not the main one.
        return post(URLRequest.getEndpointUpdateVersion(context) + URLRequest.URL_REQCURRENTVERSION,
                body("user_token", user_token, "app_name", app_name), P_CurrentVersion.class);
    }

    public static M_Return updateVersionInfo(String user_token, M_Update m_update, Context context) {
        // The M_Update fields are serialized first, and user_token is added beside them. Gson
        // leaves out fields that are null by default.
        JsonObject body = gson.toJsonTree(m_update).getAsJsonObject();
        body.addProperty("user_token", user_token);
        return post(URLRequest.getEndpointUpdateVersion(context) + URLRequest.URL_UPDATEVERSIONINFO, body, M_Return.class);
    }

    public static M_ResponseReqLanguage reqLanguage(Context context) {
        // Posts an empty JSON object to the language endpoint.
        return post(URLRequest.getEndpointReqLanguage(context) + URLRequest.URL_REQ_LANGUAGE,
                body(), M_ResponseReqLanguage.class);
    }

    /**
     * Arguments alternate name then value, so they are read two at a time; with no arguments the
     * body is {}. A null value is stored as JSON null.
     */
    private static JsonObject body(String... namesAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return body;
    }

    private static <T> T post(String url, JsonObject body, Class<T> type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is written as UTF-8 bytes to match this header, so Thai text arrives
            // intact.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the status sends the request. A 4xx or 5xx answer returns null without its
            // body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered HTTP " + connection.getResponseCode());
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // An empty answer body makes Gson return null, so that case also ends as null.
                return gson.fromJson(reader, type);
            }
        } catch (Exception e) {
            // This path covers bad URLs, timeouts, refused connections and JSON that doesn't fit
            // the model.
            Log.e(TAG, url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
