package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.Site;

import java.util.ArrayList;

/**
 * Response body for the sites the device follows.
 */
public class ResponseGetFollowSite extends Response {
    private ArrayList<Site> sites;

    /**
     * Returns the list itself, not a copy; null when never set.
     */
    public ArrayList<Site> getSites() {
        return sites;
    }
}
