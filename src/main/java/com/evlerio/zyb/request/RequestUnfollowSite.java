/*
 * Adds one siteId string to the Request fields sent to the API.
 */
package com.evlerio.zyb.request;

public class RequestUnfollowSite extends Request{

    private String siteId;

    public RequestUnfollowSite(String siteId) {
        this.siteId = siteId;
    }
}
