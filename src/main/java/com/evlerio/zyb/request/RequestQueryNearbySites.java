/*
 * Adds paging, location and filter values to the Request fields, all kept as strings. The
 * constructor takes pageSize before pageNo and longitude before latitude, so callers must pass
 * them in that order.
 */
package com.evlerio.zyb.request;

public class RequestQueryNearbySites extends Request {

    private String pageSize;
    private String pageNo;
    private String longitude;
    private String latitude;
    private String categoryCode;
    private String scope;

    public RequestQueryNearbySites(String pageSize, String pageNo, String longitude, String latitude, String categoryCode, String scope) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.longitude = longitude;
        this.latitude = latitude;
        this.categoryCode = categoryCode;
        this.scope = scope;
    }
}
