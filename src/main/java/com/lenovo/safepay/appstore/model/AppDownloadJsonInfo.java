/*
 * Holds a parsed download-address response. The outer object has one data member, and
 * AppDownloadDataJson carries the app's checksum, version, icon address, name, size and download
 * URL. Both classes are plain holders with getters and setters only and no validation, so every
 * field stays null or zero until it is set.
 */
package com.lenovo.safepay.appstore.model;

public class AppDownloadJsonInfo {
    private AppDownloadDataJson data;

    public AppDownloadDataJson getData() {
        return data;
    }

    public void setData(AppDownloadDataJson data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AppDownloadJsonInfo{" +
                "data=" + data +
                '}';
    }

    /**
     * Inner values of the response; toString prints all six fields for logging.
     */
    public static class AppDownloadDataJson {
        private String MD5;
        /**
         * The version name is held as an int here, not as text.
         */
        private int app_versionname;
        private String icon_addr;
        private String app_name;
        private int app_size;
        private String downurl;

        public String getMD5() {
            return MD5;
        }

        public void setMD5(String MD5) {
            this.MD5 = MD5;
        }

        public int getApp_versionname() {
            return app_versionname;
        }

        public void setApp_versionname(int app_versionname) {
            this.app_versionname = app_versionname;
        }

        public String getIcon_addr() {
            return icon_addr;
        }

        public void setIcon_addr(String icon_addr) {
            this.icon_addr = icon_addr;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public int getApp_size() {
            return app_size;
        }

        public void setApp_size(int app_size) {
            this.app_size = app_size;
        }

        public String getDownurl() {
            return downurl;
        }

        public void setDownurl(String downurl) {
            this.downurl = downurl;
        }

        @Override
        public String toString() {
            return "AppDownloadDataJson{" +
                    "MD5='" + MD5 + '\'' +
                    ", app_versionname=" + app_versionname +
                    ", icon_addr='" + icon_addr + '\'' +
                    ", app_name='" + app_name + '\'' +
                    ", app_size=" + app_size +
                    ", downurl='" + downurl + '\'' +
                    '}';
        }
    }
}
