package com.evlerio.zyb.response;

/**
 * Response body for following a site: the server's last-update time of the messages.
 */
public class ResponseFollowSite extends Response {
    /**
     * Nothing in this class sets it, so it is null until filled.
     */
    private String lastUpdateTime;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
