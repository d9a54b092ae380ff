package com.evlerio.zyb.response;

/**
 * Response body for the hot search keys.
 */
public class ResponseGetKeys extends Response {
    private String[] keys;

    /**
     * Hands out the array itself, so a caller's changes show here too.
     */
    public String[] getKeys() {
        return keys;
    }
}
