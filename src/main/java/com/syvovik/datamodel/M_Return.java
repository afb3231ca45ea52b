package com.syvovik.datamodel;

/**
 * Answer of the version service: return_code "0000" on success, "9001" for an invalid token.
 */
public class M_Return {

    /**
     * Kept as a string so "0000" keeps its leading zeros. Compare with equals.
     */
    private String return_code;

    public String getReturn_code() {
        return return_code;
    }
}
