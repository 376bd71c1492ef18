/*
 * Runs ObjectCreator in a child JVM with a fresh vault file in each test's own folder, checks its
 * output, and checks that ListObjects then finds every object it created. Bad arguments must end
 * with exit code 1 and a matching error line.
 */
package com.om.mxs.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectCreatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsObjectsOverThreadsThatListObjectsFinds() throws Exception {
        String vault = "--vaultfile=" + ToolRun.writeVaultFile(tmp.getRoot());
        ToolRun created = ToolRun.run(tmp.getRoot(), ObjectCreator.class, vault, "--size=3k", "--blocksize=2k", "--num-objects=5", "--threads=2", "--print-oids");
        assertEquals(created.out, 0, created.exitCode);
        // Five objects over two threads are split as three and two.
        assertTrue(created.out, created.out.contains("Thread created 3 objects. Failures: 0."));
        assertTrue(created.out, created.out.contains("Thread created 2 objects. Failures: 0."));
        // 5 × 3072 = 15360 bytes, shown 1024-based as 15 KB.
        assertTrue(created.out, created.out.contains("Total data size 15 KB (15360 bytes)"));
        // --print-oids prints the created ids comma-separated inside brackets, and the group
        // captures the list without the brackets.
        Matcher m = Pattern.compile("Created objects: \\[(.*)]").matcher(created.out);
        assertTrue(created.out, m.find());
        List<String> oids = Arrays.asList(m.group(1).split(","));
        assertEquals(5, oids.size());

        ToolRun listed = ToolRun.run(tmp.getRoot(), ListObjects.class, vault);
        // Without --disable-print ListObjects prints each id on its own line, so every created id
        // must appear as a whole line.
        assertTrue(listed.out, listed.lines.containsAll(oids));
        assertTrue(listed.out, listed.lines.contains("Found Objects: 5"));
    }

    @Test
    public void rejectsBadArgumentsWithExitCodeOne() throws Exception {
        String vault = "--vaultfile=" + ToolRun.writeVaultFile(tmp.getRoot());
        assertError("Error: Missing argument --size", vault);
        // 101m is 105906176 bytes, over the 100 MB block size limit.
        assertError("Error: Block size cannot be greater than 100MB", vault, "--size=1k", "--blocksize=101m");
        assertError("Error: Negative or zero number of threads", vault, "--size=1k", "--threads=0");
        assertError("Error: Number of threads higher than maximum 128 (given 129)", vault, "--size=1k", "--threads=129");
    }

    private void assertError(String message, String... args) throws Exception {
        ToolRun r = ToolRun.run(tmp.getRoot(), ObjectCreator.class, args);
        assertEquals(r.out, 1, r.exitCode);
        // Only the start of the output is matched, so the error must be the first thing printed.
        assertTrue(r.out, r.out.startsWith(message));
    }
}
