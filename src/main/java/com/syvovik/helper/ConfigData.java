package com.syvovik.helper;

import com.google.gson.Gson;
import com.syvovik.datamodel.M_Config;

/**
 * Reads the kiosk's config (JSON, from QQ_SelfEvent/config/ or the default asset). A config that
 * is missing or does not parse comes back with success false and the reason as its message.
 */
public class ConfigData {

    public M_Config getConfig(String config) {
        M_Config m_config;
        try {
            // fromJson gives null for a null or empty string, which is handled below. Malformed
            // JSON throws instead.
            m_config = new Gson().fromJson(config, M_Config.class);
        } catch (Exception e) {
            m_config = new M_Config();
            m_config.setResult_message("The config file can't be read: " + e.getMessage());
            return m_config;
        }
        if (m_config == null) {
            m_config = new M_Config();
            m_config.setResult_message("No config file was found");
        }
        return m_config;
    }
}
