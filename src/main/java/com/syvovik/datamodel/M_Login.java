/*
 * Holds a login result as plain fields on top of M_Result: user type and token, location name,
 * printer logo and text, and a counter number. It is Serializable, and its constructor fills every
 * String with empty and the counter with 0.
 */
package com.syvovik.datamodel;

import java.io.Serializable;

public class M_Login extends M_Result implements Serializable {

    /**
     * Kept as a String, unlike the int user_type of M_BoardDetail, so values from the two need
     * converting before they are compared.
     */
    private String user_type;
    private String user_token;
    private String location_name;
    private String printer_logo_url;
    private String printer_text;
    private int counter_no;

    /**
     * Empty strings and 0 stand for not yet set; getters return non-null until a setter stores
     * null.
     */
    public M_Login(){
        this.user_type = "";
        this.user_token = "";
        this.location_name = "";
        this.printer_logo_url = "";
        this.printer_text = "";
        this.counter_no = 0;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getPrinter_logo_url() {
        return printer_logo_url;
    }

    public void setPrinter_logo_url(String printer_logo_url) {
        this.printer_logo_url = printer_logo_url;
    }

    public String getPrinter_text() {
        return printer_text;
    }

    public void setPrinter_text(String printer_text) {
        this.printer_text = printer_text;
    }

    public int getCounter_no() {
        return counter_no;
    }

    public void setCounter_no(int counter_no) {
        this.counter_no = counter_no;
    }
}
