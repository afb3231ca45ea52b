/*
 * Holds display configuration as plain fields: a success flag and message, colour strings for the
 * background and the service list, the queue button and service list values, a print value, and
 * bottom texts. With no constructor, Strings start null, booleans false and ints 0 until set.
 * Three fields carry Gson's @Expose.
 */
package com.syvovik.datamodel;

import com.google.gson.annotations.Expose;

public class M_Config {
    private boolean success;
    private String result_message;
    private boolean submit_queue_show;
    private String background_color;

    @Expose
    private String queue_button;

    @Expose
    private int button_bottom;

    /**
     * Colours are stored as strings; nothing here parses or validates them, so a bad value
     * surfaces only where a caller converts it.
     */
    private String list_service_frame_color;

    private String list_service_color;

    /**
     * One text colour for each suffix, each with its own getter and setter.
     */
    private String list_service_text_color_th;
    private String list_service_text_color_en;

    private String list_service_topic_color;

    private String list_service_text_topic_color;

    @Expose
    private String list_service;
    private String print;

    private String text_bottom;
    /**
     * Among the fields, this text exists only with the _en suffix.
     */
    private String text_queue_previous_en;

    public String getQueue_button() {
        return queue_button;
    }

    public void setQueue_button(String queue_button) {
        this.queue_button = queue_button;
    }

    public String getList_service() {
        return list_service;
    }

    public String getText_queue_previous_en() {
        return text_queue_previous_en;
    }

    public void setText_queue_previous_en(String text_queue_previous_en) {
        this.text_queue_previous_en = text_queue_previous_en;
    }

    public String getText_bottom() {
        return text_bottom;
    }

    public void setText_bottom(String text_bottom) {
        this.text_bottom = text_bottom;
    }

    public void setList_service(String list_service) {
        this.list_service = list_service;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public int getButton_bottom() {
        return button_bottom;
    }

    public void setButton_bottom(int button_bottom) {
        this.button_bottom = button_bottom;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public String getList_service_color() {
        return list_service_color;
    }

    public void setList_service_color(String list_service_color) {
        this.list_service_color = list_service_color;
    }

    public String getList_service_text_color_th() {
        return list_service_text_color_th;
    }

    public void setList_service_text_color_th(String list_service_text_color_th) {
        this.list_service_text_color_th = list_service_text_color_th;
    }

    public String getList_service_text_color_en() {
        return list_service_text_color_en;
    }

    public void setList_service_text_color_en(String list_service_text_color_en) {
        this.list_service_text_color_en = list_service_text_color_en;
    }

    public String getList_service_frame_color() {
        return list_service_frame_color;
    }

    public void setList_service_frame_color(String list_service_frame_color) {
        this.list_service_frame_color = list_service_frame_color;
    }

    public String getList_service_topic_color() {
        return list_service_topic_color;
    }

    public void setList_service_topic_color(String list_service_topic_color) {
        this.list_service_topic_color = list_service_topic_color;
    }

    public String getList_service_text_topic_color() {
        return list_service_text_topic_color;
    }

    public void setList_service_text_topic_color(String list_service_text_topic_color) {
        this.list_service_text_topic_color = list_service_text_topic_color;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so it is never null and is false until
     * set.
     */
    public Boolean getSubmit_queue_show() {
        return submit_queue_show;
    }

    public void setSubmit_queue_show(boolean submit_queue_show) {
        this.submit_queue_show = submit_queue_show;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }
}
