/*
 * Sorts strings in reverse natural order, so "b" comes before "a".
 */
package com.evlerio.zyb.util;

import java.util.Comparator;

public class HotKeyComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs.equals(rhs)) {
            return 0;
        } else {
            // Swapping the operands reverses the order; the equals check returns the same 0 that
            // compareTo would.
            return rhs.compareTo(lhs);
        }
    }

}
