/*
 * Adds one pressIds string to the Request fields sent to the API.
 */
package com.evlerio.zyb.request;

public class RequestDeletePress extends Request {
    private String pressIds;

    public RequestDeletePress(String pressIds) {
        this.pressIds = pressIds;
    }
}
