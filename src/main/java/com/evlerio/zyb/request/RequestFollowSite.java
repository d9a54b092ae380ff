/*
 * Adds siteId and siteName strings to the Request fields sent to the API.
 */
package com.evlerio.zyb.request;

public class RequestFollowSite extends Request{
    private String siteId;
    private String siteName;
    public RequestFollowSite(String siteId,String siteName){
        this.siteId=siteId;
        this.siteName=siteName;
    }

}
