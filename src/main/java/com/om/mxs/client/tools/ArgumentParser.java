package com.om.mxs.client.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ArgumentParser {

    private ArgumentParser() {
    }

    /**
     * Takes the value of "--name=value": a whole number with an optional 1024-based suffix k, m or
     * g in either case, so "150k" gives 153600. A sign passes through for the caller to check.
     */
    static long parseNumberOfBytes(String arg) {
        String val = ToolsUtils.getValue(arg);
        Matcher m = Pattern.compile("([-+]?\\d+)([kmg]?)", Pattern.CASE_INSENSITIVE).matcher(val);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid number of bytes '" + val + "' in " + arg);
        }
        long unit;
        switch (m.group(2).toLowerCase()) {
            case "k":
                unit = 1024L;
                break;
            case "m":
                unit = 1024L * 1024;
                break;
            case "g":
                unit = 1024L * 1024 * 1024;
                break;
            default:
                unit = 1;
        }
        return Math.multiplyExact(Long.parseLong(m.group(1)), unit);
    }
}
