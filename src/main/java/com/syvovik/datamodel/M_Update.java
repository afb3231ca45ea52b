package com.syvovik.datamodel;

/**
 * What the kiosk reports to the version service about an update: the app, its board, the device,
 * the version and the status ("download success", "update success").
 */
public class M_Update {

    /**
     * Gson writes these field names as the JSON keys of updateVersionInfo. It leaves out a field
     * that is null, so an unset one is not sent.
     */
    private String app_name;
    private String board_token;
    private String device_id;
    private String status;
    private String version;

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setBoard_token(String board_token) {
        this.board_token = board_token;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
