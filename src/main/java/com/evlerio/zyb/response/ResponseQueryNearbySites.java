package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.Site;

import java.util.ArrayList;

/**
 * Response body for a page of nearby sites, with the total count (a string, as the server sends it).
 */
public class ResponseQueryNearbySites extends Response {
    private String total;
    private ArrayList<Site> sites;

    public String getTotal() {
        return total;
    }

    public ArrayList<Site> getSites() {
        return sites;
    }
}
