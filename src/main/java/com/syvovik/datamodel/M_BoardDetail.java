/*
 * Holds one board's settings as plain fields: names, two language ids, queue start and end times
 * kept as strings, several int flags, and printer logo and text. It adds these to the members of
 * M_Result and implements Serializable, so it can travel through Java serialization. Getters and
 * setters only read and write the fields.
 */
package com.syvovik.datamodel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes it, and copies serialized before the change then fail to
 * deserialize.
 */
public class M_BoardDetail extends M_Result implements Serializable {

    private String board_name;
    private String location_name;
    /**
     * The flags are ints rather than booleans, so callers compare values; the constructor sets
     * each to 0.
     */
    private int limit_area_flag;
    private int language_id;
    private int language2_id;
    /**
     * Queue times are raw strings; nothing here parses or checks their format, and an empty string
     * is the constructor default.
     */
    private String queue_time_start;
    private String queue_time_end;
    private int show_signage_flag;
    private int show_wait_time_flag;
    private int show_after_commit_flag;
    private int company_id;
    private int public_flag;
    private int user_type;
    private String printer_logo_url;
    private String printer_text;

    /**
     * Sets every String to empty and every int to 0, so a fresh object never returns null from a
     * getter. A setter given null can still store it, after which that getter returns null.
     */
    public M_BoardDetail(){
        this.board_name = "";
        this.location_name = "";
        this.limit_area_flag = 0;
        this.language_id = 0;
        this.language2_id = 0;
        this.queue_time_start = "";
        this.queue_time_end = "";
        this.show_signage_flag = 0;
        this.show_wait_time_flag = 0;
        this.show_after_commit_flag = 0;
        this.company_id = 0;
        this.public_flag = 0;
        this.user_type = 0;
        this.printer_logo_url = "";
        this.printer_text = "";
    }

    public String getBoard_name() {
        return board_name;
    }

    public void setBoard_name(String board_name) {
        this.board_name = board_name;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public int getLimit_area_flag() {
        return limit_area_flag;
    }

    public void setLimit_area_flag(int limit_area_flag) {
        this.limit_area_flag = limit_area_flag;
    }

    public int getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    public int getLanguage2_id() {
        return language2_id;
    }

    public void setLanguage2_id(int language2_id) {
        this.language2_id = language2_id;
    }

    public String getQueue_time_start() {
        return queue_time_start;
    }

    public void setQueue_time_start(String queue_time_start) {
        this.queue_time_start = queue_time_start;
    }

    public String getQueue_time_end() {
        return queue_time_end;
    }

    public void setQueue_time_end(String queue_time_end) {
        this.queue_time_end = queue_time_end;
    }

    public int getShow_signage_flag() {
        return show_signage_flag;
    }

    public void setShow_signage_flag(int show_signage_flag) {
        this.show_signage_flag = show_signage_flag;
    }

    public int getShow_wait_time_flag() {
        return show_wait_time_flag;
    }

    public void setShow_wait_time_flag(int show_wait_time_flag) {
        this.show_wait_time_flag = show_wait_time_flag;
    }

    public int getShow_after_commit_flag() {
        return show_after_commit_flag;
    }

    public void setShow_after_commit_flag(int show_after_commit_flag) {
        this.show_after_commit_flag = show_after_commit_flag;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public int getPublic_flag() {
        return public_flag;
    }

    public void setPublic_flag(int public_flag) {
        this.public_flag = public_flag;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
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
}
