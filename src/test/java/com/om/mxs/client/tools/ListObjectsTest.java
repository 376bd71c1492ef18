/*
 * Runs ListObjects in a child JVM against a vault seeded once with three objects by ObjectCreator,
 * and checks its printed lines and exit code. The tests cover listing with and without attributes,
 * filtering by trash state and search terms, finding the vault file in the working folder, and
 * rejecting bad arguments.
 */
package com.om.mxs.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListObjectsTest {

    /**
     * A class rule, so the folder and the vault file written in it last across every test that
     * reads the seeded objects.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The --vaultfile argument naming the written file, passed on most runs.
     */
    private static String vault;

    // Three objects, file-1 to file-3, of 1024 bytes each
    @BeforeClass
    public static void createObjects() throws Exception {
        vault = "--vaultfile=" + ToolRun.writeVaultFile(tmp.getRoot());
        assertEquals(0, ToolRun.run(tmp.getRoot(), ObjectCreator.class, vault, "--size=1k", "--num-objects=3").exitCode);
    }

    @Test
    public void listsAllWithCoreAttributesOrCountOnly() throws Exception {
        ToolRun r = ToolRun.run(tmp.getRoot(), ListObjects.class, vault, "--oidonly=false");
        // Each of the three lines must show core attributes. creator is not a core key, so it must
        // not appear.
        assertEquals(3, r.lines.stream().filter(l -> l.contains(" MXFS_FILENAME=file-") && l.contains(" MXFS_INTRASH=false") && l.contains(" __mxs__length=1024") && !l.contains(" creator=")).count());
        assertTrue(r.out, r.lines.contains("Found Objects: 3"));

        r = ToolRun.run(tmp.getRoot(), ListObjects.class, vault, "--disable-print");
        // With printing off, the output is exactly these three lines.
        assertEquals(Arrays.asList("Using default query page size: 1000", "Listing all objects in vault", "Found Objects: 3"), r.lines);
    }

    @Test
    public void filtersByTrashStateAndTypedOrPlainTermsAcrossPages() throws Exception {
        assertFound(0, "--intrashstate=true");
        assertFound(1, "--intrashstate=false", "--searchterm=MXFS_FILENAME=file-2");
        // Both terms joined by ';' must match. A page size of 2 makes the three hits come back as
        // a page of two and then a page of one.
        assertFound(3, "--searchterm=MXFS_CATEGORY=0;creator=objectcreator", "--querypagesize=2");
    }

    @Test
    public void takesTheVaultFileInTheCurrentFolder() throws Exception {
        // With no --vaultfile the tool looks in its working folder, which holds test.vault.
        ToolRun r = ToolRun.run(tmp.getRoot(), ListObjects.class, "--disable-print");
        assertTrue(r.out, r.lines.contains("Found Objects: 3"));

        File empty = tmp.newFolder();
        // A new empty folder has no .vault file, so the run must end with exit code 1.
        r = ToolRun.run(empty, ListObjects.class);
        assertEquals(r.out, 1, r.exitCode);
        assertTrue(r.out, r.lines.contains("Error:No vault file found in " + empty));
    }

    @Test
    public void rejectsBadArgumentsWithExitCodeOne() throws Exception {
        // The empty piece between ';;' is the term reported as unparsable.
        ToolRun r = ToolRun.run(tmp.getRoot(), ListObjects.class, vault, "--searchterm=a=1;;b=2");
        assertEquals(r.out, 1, r.exitCode);
        assertTrue(r.out, r.lines.contains("Error:Cannot parse search term: ''"));

        r = ToolRun.run(tmp.getRoot(), ListObjects.class, vault, "--bogus");
        assertEquals(r.out, 1, r.exitCode);
        assertTrue(r.out, r.lines.contains("Error:Unrecognized option: '--bogus'"));
    }

    private static void assertFound(int count, String... args) throws Exception {
        // Appends the vault and --disable-print to the given arguments, so only the count line is
        // checked.
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = vault;
        all[args.length + 1] = "--disable-print";
        ToolRun r = ToolRun.run(tmp.getRoot(), ListObjects.class, all);
        assertTrue(r.out, r.lines.contains("Found Objects: " + count));
    }
}
