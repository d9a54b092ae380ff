/*
 * Adds one number string to the Request fields sent to the API.
 */
package com.evlerio.zyb.request;

public class RequestGetKeys extends Request {

    private String number;
    public RequestGetKeys(String number){
        this.number=number;
    }
}
