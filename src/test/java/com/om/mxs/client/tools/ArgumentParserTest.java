/*
 * Checks parseNumberOfBytes on a plain number, k, m and g suffixes in either case, and a negative
 * value, then that malformed values are rejected.
 */
package com.om.mxs.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ArgumentParserTest {

    @Test
    public void parsesSuffixesInEitherCaseAndKeepsTheSign() {
        assertEquals(100, ArgumentParser.parseNumberOfBytes("--size=100"));
        assertEquals(153600, ArgumentParser.parseNumberOfBytes("--size=150k"));
        assertEquals(1048576, ArgumentParser.parseNumberOfBytes("--blocksize=1M"));
        // 5 × 1024³ is larger than the int range, so the expected value is a long literal.
        assertEquals(5368709120L, ArgumentParser.parseNumberOfBytes("--size=5g"));
        assertEquals(-5, ArgumentParser.parseNumberOfBytes("--size=-5"));
    }

    @Test
    public void rejectsOtherValues() {
        // "--blocksize" has no "=value" part, and it must fail with IllegalArgumentException like
        // the others.
        for (String arg : new String[] {"--size=abc", "--size=10x", "--blocksize"}) {
            try {
                ArgumentParser.parseNumberOfBytes(arg);
                fail(arg);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }
}
