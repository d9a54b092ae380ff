/*
 * Sorts sites by star value, highest first, using the star value's own equals and compareTo.
 */
package com.evlerio.zyb.util;

import com.evlerio.zyb.bean.Site;

import java.util.Comparator;

public class StarComparator implements Comparator<Site> {
    @Override
    public int compare(Site lhs, Site rhs) {
        if (lhs.getStar().equals(rhs.getStar())) {
            return 0;
        } else {
            // Comparing rhs to lhs flips the natural order. Equal stars give 0, so a stable sort
            // keeps their earlier relative order.
            return rhs.getStar().compareTo(lhs.getStar());
        }
    }
}
