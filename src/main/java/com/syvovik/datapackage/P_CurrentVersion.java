package com.syvovik.datapackage;

/**
 * The current version of the app that the version service offers, and where to download it.
 */
public class P_CurrentVersion {

    private String return_code;
    private VersionInfo version_info;

    public String getReturn_code() {
        return return_code;
    }

    public VersionInfo getVersion_info() {
        return version_info;
    }

    /**
     * Read from the nested version_info object. When the answer has none, getVersion_info returns
     * null.
     */
    public static class VersionInfo {
        private String version;
        private String file_url;

        public String getVersion() {
            return version;
        }

        public String getFile_url() {
            return file_url;
        }
    }
}
