package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.UpdateInfo;

/**
 * Response body for the update check.
 */
public class ResponseGetUpdateInfo extends Response {
    /**
     * Null until filled; check it before reading any update details.
     */
    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
