/*
 * Lists the date and time patterns the app uses as enum constants, each carrying its pattern text.
 */
package com.evlerio.zyb.util;

import java.util.HashMap;
import java.util.Map;

public class DateTimeFormat {
    public static enum Format {
        FORMAT_00("yyyy-MM-dd HH:mm:ss"),
        FORMAT_01("yyyy-MM-dd HH:mm"),
        FORMAT_02("yyyy-MM-dd"),
        FORMAT_03("yyyy-MM"),
        FORMAT_04("MM-dd"),
        FORMAT_05("HH:mm:ss"),
        FORMAT_06("HH:mm");
        private String mode;

        Format(String mode) {
            this.mode = mode;
        }

        static {
            // Runs after every constant is built and fills the outer map, so a pattern text such
            // as "yyyy-MM-dd" looks up FORMAT_02.
            for (Format format : Format.values()) {
                map.put(format.mode, format);
            }
        }
    }

    private static final Map<String, Format> map = new HashMap<>();
}
