/*
 * Turns service result codes into outcomes. checkUnSuccess maps the integer codes -1 to -3 to
 * error text. Both checkSuccess overloads return true on the success code, throw TokenException on
 * the token-invalid code and return false otherwise.
 */
package com.alvalix.service;

public class CheckResult {

    public static String checkUnSuccess(int error_code) {
        // Any code other than -1, -2 or -3, including 0, keeps this default text.
        String result = "Unknow error";

        switch (error_code) {
            case 0:
                break;
            case -1:
                result = "Error parameter";
                break;
            case -2:
                result = "Error database";
                break;
            case -3:
                result = "Error internal";
                break;
        }

        return result;
    }

    public static boolean checkSuccess(int result) throws TokenException {
        if (result == APPConfig.RESULT_SUCCESS) {
            return true;
        } else if (result == APPConfig.TOKEN_INVALID) {
            throw new TokenException("token ex");
        }else {
            return false;
        }
    }

    public static boolean checkSuccess(String result) throws TokenException {
        // A null result throws NullPointerException before any code is checked.
        if (result.equals(APPConfig.RETURN_SUCCESS)) {
            return true;
        } else if (result.equals(APPConfig.RETURN_TOKEN_INVALID)) {
            throw new TokenException("token ex");
        }else {
            return false;
        }
    }
}
