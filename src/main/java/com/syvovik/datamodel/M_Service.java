/*
 * Describes one service as plain fields: ids, names in several forms, a prefix, a waiting count
 * and a map of alternative names. It is Serializable. The constructor sets every scalar field but
 * leaves the map null.
 */
package com.syvovik.datamodel;

import java.io.Serializable;
import java.util.Map;

public class M_Service implements Serializable {

    private int service_id;
    private int icon_id;
    private String service_name;
    private String service_name_en;
    private String prefix;
    private int queue_waiting;
    private String service_name_alt;
    /**
     * The constructor leaves this null, so callers must check it before reading. Java
     * serialization of the object throws NotSerializableException if the stored map's class is not
     * Serializable.
     */
    private Map<String, String> service_name_alt_list;

    /**
     * service_name_alt_list is the only field not given a default here.
     */
    public M_Service(){
        this.service_id = 0;
        this.icon_id = 0;
        this.service_name = "";
        this.service_name_en = "";
        this.prefix = "";
        this.queue_waiting = 0;
        this.service_name_alt = "";
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(int icon_id) {
        this.icon_id = icon_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_name_en() {
        return service_name_en;
    }

    public void setService_name_en(String service_name_en) {
        this.service_name_en = service_name_en;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getQueue_waiting() {
        return queue_waiting;
    }

    public void setQueue_waiting(int queue_waiting) {
        this.queue_waiting = queue_waiting;
    }

    public String getService_name_alt() {
        return service_name_alt;
    }

    public void setService_name_alt(String service_name_alt) {
        this.service_name_alt = service_name_alt;
    }

    /**
     * Returns the stored map itself, so changes made through it change this object.
     */
    public Map<String, String> getService_name_alt_list() {
        return service_name_alt_list;
    }

    public void setService_name_alt_list(Map<String, String> service_name_alt_list) {
        this.service_name_alt_list = service_name_alt_list;
    }
}
