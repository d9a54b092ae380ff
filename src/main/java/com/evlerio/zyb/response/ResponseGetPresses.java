/*
 * Holds a list of presses, a last-update time and a count on top of the shared Response fields.
 * The time and the count are kept as strings exactly as set, so a caller that needs a number must
 * parse holeCount and handle null or non-numeric text.
 */
package com.evlerio.zyb.response;

import com.evlerio.zyb.bean.Press;

import java.util.ArrayList;

public class ResponseGetPresses extends Response {
    private String lastUpdateTime;
    private ArrayList<Press> presses;
    private String holeCount;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ArrayList<Press> getPresses() {
        return presses;
    }

    public void setPresses(ArrayList<Press> presses) {
        this.presses = presses;
    }

    public String getHoleCount() {
        return holeCount;
    }

    public void setHoleCount(String holeCount) {
        this.holeCount = holeCount;
    }
}
