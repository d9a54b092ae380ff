/*
 * Keeps the caller's siteIds array itself, so later changes to that array show here.
 */
package com.evlerio.zyb.request;

public class RequestQuerySitesByIds extends Request{
    private String[] siteIds;

    public RequestQuerySitesByIds(String[] siteIds) {
        this.siteIds = siteIds;
    }
}
