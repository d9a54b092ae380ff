/*
 * Adds one siteId string to the Request fields sent to the API.
 */
package com.evlerio.zyb.request;

public class RequestDoVisit extends Request {
    private String siteId;

    public RequestDoVisit(String siteId) {
        this.siteId = siteId;
    }
}
