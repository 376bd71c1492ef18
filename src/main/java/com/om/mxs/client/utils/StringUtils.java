package com.om.mxs.client.utils;

import java.text.DecimalFormat;

public class StringUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtils() {
    }

    // Below one second "250 ms", else seconds such as "61.5 s"
    public static String formatMs(long ms) {
        if (ms < 1000) {
            return ms + " ms";
        }
        return format(ms / 1000.0) + " s";
    }

    // 1024-based: 153600 gives "150 KB", 1572864 "1.5 MB"
    public static String formatBytes1024(long bytes) {
        double val = bytes;
        int unit = 0;
        while (val >= 1024 && unit < UNITS.length - 1) {
            val /= 1024;
            unit++;
        }
        return format(val) + " " + UNITS[unit];
    }

    // At most two decimals with no trailing zeros
    private static String format(double val) {
        return new DecimalFormat("#.##").format(val);
    }
}
