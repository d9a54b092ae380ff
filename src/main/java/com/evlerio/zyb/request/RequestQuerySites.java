/*
 * Adds pageSize, pageNo, key and type strings to the Request fields; the constructor takes
 * pageSize before pageNo.
 */
package com.evlerio.zyb.request;

public class RequestQuerySites extends Request{
    private String pageSize;
    private String pageNo;
    private String key;
    private String type;
    public RequestQuerySites(String pageSize,String pageNo,String key,String type){
        this.pageSize=pageSize;
        this.pageNo=pageNo;
        this.key=key;
        this.type=type;
    }
}
