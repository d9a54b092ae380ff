/*
 * Adds pageSize, pageNo and categoryCode strings. Unlike RequestGetPresses, its constructor takes
 * pageSize before pageNo.
 */
package com.evlerio.zyb.request;

public class RequestQuerySitesByCategoryCode extends Request{

    private String pageSize;
    private String pageNo;
    private String categoryCode;

    public RequestQuerySitesByCategoryCode(String pageSize, String pageNo, String categoryCode) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.categoryCode = categoryCode;
    }
}
