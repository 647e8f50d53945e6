package com.evmevex.ustudy.model.user;

/**
 * Answer of the app version check. updateFlag 1 means a newer version is out.
 */
public class ApkResponse {
    private int code;
    private String msg;
    private int updateFlag;
    private AppVersion appVersion;

    public int getCode() {
        return code;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public static class AppVersion {
        /** version name, "1.2.0" */
        private String verNumb;
        /** "1" when the update must be installed */
        private String isMust;
        private String url;
        private String content;

        public String getVerNumb() {
            return verNumb;
        }

        public String getIsMust() {
            return isMust;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
