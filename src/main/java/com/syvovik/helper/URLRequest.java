/*
 * Builds the base URLs for the staff service, version tracking, WebSocket broadcast and language
 * APIs, choosing demo or live hosts from the server mode that SharedPref stores. Each getter reads
 * the mode afresh through a new SharedPref, so a change takes effect on the next call. Each result
 * then passes through onServer(), which swaps in SERVER_URL's scheme and host when that is set.
 */
package com.syvovik.helper;

import android.content.Context;

public class URLRequest {

    private static final String ENDPOINT_LANGUAGE_PRODUCTION = "https://portal.example/Portal/Master/";
    private static final String ENDPOINT_LANGUAGE_DEMO = "https://api-demo.example/Portal/Master/";

    public static String PUBLIC_KEY = "";
    /**
     * When set, as "http://127.0.0.1:8080", every endpoint keeps its path but goes to this server
     * (ws:// for the WebSocket); empty, the fixed hosts below are used.
     */
    public static String SERVER_URL = "";
    public static String URL_REQLOGIN = "reqLogin.ashx";
    public static String URL_REQSERVICELIST = "reqServiceList.ashx";
    public static String URL_SUBMITQUEUEBYSERVICE = "submitQueueByService.ashx";
    public static String URL_REQBOARDDETAIL = "reqBoardDetail.ashx";
    public static String URL_REQCURRENTVERSION = "reqCurrentVersion";
    public static String URL_UPDATEVERSIONINFO = "updateVersionInfo";
    public static String URL_REQ_LANGUAGE = "ReqLanguage";

    public static String getEndpoint(Context context) {
        SharedPref mSharedPref = new SharedPref(context);

        // The comparison is exact and case-sensitive; the empty default and any other value select
        // live.
        if (mSharedPref.getServerMode().equals("DEMO")) {

            return onServer("https://api-demo.example/Service_v3/Staff_v2/");
        } else {
            return onServer("https://api-live.example/Service/Staff_v2/");
        }

    }

    public static String getEndpointUpdateVersion(Context context) {
        SharedPref mSharedPref = new SharedPref(context);

        // The same mode test as getEndpoint, so both endpoints always point at the same
        // environment.
        if (mSharedPref.getServerMode().equals("DEMO")) {

            return onServer("https://api-demo.example/DeviceTracking/App/");

        } else {

            return onServer("https://api-live.example/DeviceTracking/App/");

        }

    }

    public static String getEndpointSocket(Context context) {
        SharedPref mSharedPref = new SharedPref(context);

        if (mSharedPref.getServerMode().equals("DEMO")) {

            return onServer("wss://api-demo.example/Broadcast/wsSubscribe.ashx");

        } else {

            return onServer("wss://api-live.example/Broadcast/wsSubscribe.ashx");

        }

    }

    public static String getEndpointReqLanguage(Context context){

        SharedPref mSharedPref = new SharedPref(context);

        if (mSharedPref.getServerMode().equals("DEMO")) {

            return onServer(ENDPOINT_LANGUAGE_DEMO);

        } else {

            return onServer(ENDPOINT_LANGUAGE_PRODUCTION);

        }
    }

    private static String onServer(String url) {
        if (SERVER_URL.isEmpty()) {
            return url;
        }
        String server = url.startsWith("wss://") ? SERVER_URL.replaceFirst("^http", "ws") : SERVER_URL;
        // url must have a path after its host; without one, indexOf returns -1 and substring
        // throws.
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
