/*
 * Holds the result of submitting a queue entry on top of M_Result: a queue number, a waiting
 * count, a date-time and a qr_code string, all as plain Serializable fields.
 */
package com.syvovik.datamodel;

import java.io.Serializable;

public class M_SubmitQueue extends M_Result implements Serializable {

    private String queue_number;
    private int number_of_waiting;
    /**
     * The date-time and qr_code stay raw strings; nothing here parses them, and the constructor's
     * empty strings mean not yet set.
     */
    private String queue_datetime;
    private String qr_code;

    public M_SubmitQueue(){
        this.queue_number = "";
        this.number_of_waiting = 0;
        this.queue_datetime = "";
        this.qr_code = "";
    }

    public String getQueue_number() {
        return queue_number;
    }

    public void setQueue_number(String queue_number) {
        this.queue_number = queue_number;
    }

    public int getNumber_of_waiting() {
        return number_of_waiting;
    }

    public void setNumber_of_waiting(int number_of_waiting) {
        this.number_of_waiting = number_of_waiting;
    }

    public String getQueue_datetime() {
        return queue_datetime;
    }

    public void setQueue_datetime(String queue_datetime) {
        this.queue_datetime = queue_datetime;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }
}
