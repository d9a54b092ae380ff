/*
 * Adds pageNo and pageSize, both kept as strings, to the Request fields, with pageNo first in the
 * constructor.
 */
package com.evlerio.zyb.request;

public class RequestGetPresses extends Request{
    private String pageNo;
    private String pageSize;
    public RequestGetPresses(String pageNo,String pageSize){
        this.pageNo=pageNo;
        this.pageSize=pageSize;

    }
}
