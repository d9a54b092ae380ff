/*
 * Orders sites by the absolute value of their distance, nearest first.
 */
package com.evlerio.zyb.util;

import com.evlerio.zyb.bean.Site;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Site> {

    @Override
    public int compare(Site lhs, Site rhs) {
        // Reduces the difference to -1, 0 or 1. For distances -3 and 2, the check 3 - 2 > 0 gives
        // 1, so the first site sorts after the second.
        return Math.abs(lhs.getDistace()) - Math.abs(rhs.getDistace()) > 0 ? 1 : Math.abs(lhs.getDistace()) - Math.abs(rhs.getDistace()) == 0 ? 0 : -1;
    }

}
