/*
 * Holds the shared static settings: the integer and string result codes that CheckResult compares
 * against, a debug flag, and the text for the offline alert.
 */
package com.alvalix.service;

/**
 * Result codes shared by both overloads of CheckResult.checkSuccess.
 */
public class APPConfig {
        public static boolean DEBUG = true;

        /**
         * The int overload of checkSuccess throws TokenException on this value.
         */
        public static int TOKEN_INVALID = -4;
        public static int RESULT_SUCCESS = 1;
        public static String RETURN_SUCCESS = "0000";
        public static String RETURN_TOKEN_INVALID = "9001";


        public static String MESSAGE_ALERT_NO_NETWORK = "The Internet connection appears to be offline.";
        public static String TITLE_ALERT_NO_NETWORK = "";

}
