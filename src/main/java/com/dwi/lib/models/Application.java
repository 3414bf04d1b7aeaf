/*
 * A plain data holder for one promoted app: four strings read and written through accessors with
 * no checks or conversion, so each field stays null until its setter is called and a null passed
 * in is kept as it is.
 */
package com.dwi.lib.models;

/**
 * A cross-promoted app: id, name, store url and icon url, as DBHelper stores them.
 */
public class Application {
    private String appId;
    private String appName;
    private String appUrl;
    private String icon;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
