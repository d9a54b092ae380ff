package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.Site;

import java.util.ArrayList;

/**
 * Response body for the sites asked for by their ids.
 */
public class ResponseQuerySitesByIds extends Response {
    /**
     * Same element type as a search page, but with no total count.
     */
    private ArrayList<Site> sites;

    public ArrayList<Site> getSites() {
        return sites;
    }
}
