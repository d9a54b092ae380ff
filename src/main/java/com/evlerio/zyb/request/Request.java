/*
 * Fields shared by every request. Each has a setter and none has a getter, so nothing in this
 * class reads them back.
 */
package com.evlerio.zyb.request;

/**
 * 所有请求的公共参数，由 JsonRequest 在发送前填入
 */
public class Request {
    private String accessToken;
    private String system;
    private String imei;
    private String currentVersion;
    private String systemVersion;
    private String model;
    private String sig;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
