package com.syvovik.datamodel;

import java.io.Serializable;

/**
 * Result part of the staff service's answers: result is 1 on success and -4 for an invalid token
 * (see CheckResult), result_desc the server's message.
 */
public class M_Result implements Serializable {

    /**
     * Gson fills these by field name, so the names must match the server's JSON keys.
     */
    private int result;
    private String result_desc;

    public int getResult() {
        return result;
    }

    public String getResult_desc() {
        return result_desc;
    }
}
