/*
 * Counts, and optionally prints, the vault objects that match a filter built from command-line
 * options. main parses the options into a Config, falls back to VaultFileLoader when no vault file
 * was given, opens the vault through ToolsUtils.createVault, runs execute and disposes the vault
 * afterwards. execute turns the trash-state option and the search terms into one Attribute array
 * and walks the iterator returned by FastSearchUtils. Any failure reaches main's catch, which
 * prints the stack trace and exits with status 1 through exitWithError.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListObjects {

    public static void main(String[] args) {
        try {
            Config cfg = new Config();
            parseArgs(args, cfg);

            // Only used when --vaultfile was absent. An explicit file was already checked for
            // existence in parseArgs.
            if (cfg.vaultFile == null) {
                cfg.vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
            }

            Vault v = null;
            try {
                // Opening the vault reads the properties file and connects. An IOException is
                // rethrown with a connection message and the original kept as its cause.
                v = ToolsUtils.createVault(cfg.vaultFile);
            } catch (IOException e) {
                throw new IOException("Failed to establish connection", e);
            }

            try {
                // The finally releases the vault even when execute throws. The exception still
                // reaches the outer catch afterwards.
                execute(v, cfg);
            } finally {
                v.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            out("");
            // exitWithError prints the usage text and calls System.exit(1), so main never returns
            // normally after an error. A message-less exception prints "Error:null".
            exitWithError(e.getMessage());
        }
    }

    private static void execute(Vault v, Config cfg) throws IOException {
        // parseArgs has already replaced a non-positive page size with 1000. oidOnly is true
        // unless --oidonly= gave something other than "true".
        FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);

        List<Attribute> filter = new LinkedList<>();

        // inTrashState is a boxed Boolean so that null can mean the option was absent.
        // Boolean.valueOf turns any text other than "true" (ignoring case) into false, so
        // "--intrashstate=yes" filters for false.
        if (cfg.inTrashState != null) {
            filter.add(new Attribute("MXFS_INTRASH", cfg.inTrashState));
        }

        if (cfg.searchTerm != null) {
            Attribute[] attrTerms = parseTerms(cfg.searchTerm);

            for (Attribute a : attrTerms) {
                filter.add(a);
            }
        }

        // When neither option was given, the filter holds the single "__mxs__all" attribute set to
        // true rather than being empty.
        if (filter.isEmpty()) {
            out("Listing all objects in vault");
            filter.add(new Attribute("__mxs__all", true));
        } else {
            out("Listing objects with specified search terms");
        }
        int count = 0;

        Iterator<FastSearchUtils.FastSearchResult> it = fsu.iterateReturningCoreAttributes(filter.toArray(new Attribute[filter.size()]));

        // Every result is counted whether or not it is printed. With --disable-print the loop only
        // counts.
        while (it.hasNext()) {
            FastSearchUtils.FastSearchResult r = it.next();
            count++;

            if (cfg.printResults)
                System.out.println(r);
        }
        out("Found Objects: " + count);
    }

    /**
     * Terms are split on ';' and each one at its first '=', so "MXFS_FILENAME=a=b;X=1" yields the
     * key MXFS_FILENAME with value "a=b", plus X. A term with no '=' or a leading '=' is rejected.
     * "a=1;;b=2" fails on the empty middle term, while a trailing ';' is harmless because
     * String.split drops trailing empty strings. Quotes inside a value are kept as written.
     */
    private static Attribute[] parseTerms(String searchTerm) {
        List<Attribute> attrs = new LinkedList<>();
        String[] pairs = searchTerm.split(";");
        for (String p : pairs) {
            int index = p.indexOf('=', 0);
            if (index <= 0) {
                // exitWithError never returns, so a bad term never reaches the substring calls
                // below.
                exitWithError("Cannot parse search term: '" + p + "'");
            }
            String k = p.substring(0, index);
            String v = p.substring(index + 1);
            Attribute a = asAttribute(k, v);

            attrs.add(a);
        }
        return attrs.toArray(new Attribute[attrs.size()]);
    }

    // Known core attributes get typed values; everything else is treated as a String
    private static Attribute asAttribute(String k, String v) {
        // A value that does not parse, such as MXFS_CATEGORY=abc, throws NumberFormatException up
        // to main's catch. Boolean.parseBoolean yields false for anything but "true".
        if (k.equals("MXFS_CATEGORY")) {
            return new Attribute(k, Integer.parseInt(v));
        } else if (k.equals("MXFS_INTRASH")) {
            return new Attribute(k, Boolean.parseBoolean(v));
        } else if (k.equals("__mxs__length")) {
            return new Attribute(k, Long.parseLong(v));
        } else if (k.equals("__mxs__creationTime")) {
            return new Attribute(k, Long.parseLong(v));
        }
        return new Attribute(k, v);
    }

    private static void usage() {
        out("This utility list objects in a vault.");
        out("It expects a vault file in a current directory or specified using --vaultfile option");
        out("Usage:");
        out("    [--help] [--vaultfile=/path/to/vaultfile] [--oidonly=true] [--intrashstate=true|false] [--searchterm=term1;term2;...termN] [--querypagesize=1000] [--disable-print]");
        out("");
        out("--help           - usage (this) information");
        out("--vaultfile      - path to a vault file to act on");
        out("                   If not specified program attempts to load vault file from a current directory.");
        out("--oidonly        - retrieve and print object IDs only (do not fetch and print basic object metadata)");
        out("--intrashstate   - list only objects with specified status in Trash (MXFS_INTRASH attribute)");
        out("                   This option can be combined with --searchterm");
        out("--searchterm     - semi-colon separated list of key-value pars (attributes) objects should match");
        out("                   Values of the attributes are always interpreted as Strings, therefore using ints probably will not return expected results");
        out("                   Values of the attributes should be quoted if they contain whitespace character(s)");
        out("                   Example MXFS_FILENAME=\"some filename.txt\";ExtraAttr=abc");
        out("--querypagesize  - size of a single internal result page used during search");
        out("--disable-print  - disable printing of results. This can be useful for measuring search performance. Default: false");
        out("");
    }

    /**
     * Each option is matched by prefix and cut at an offset equal to that prefix's length; 12 is
     * the length of "--vaultfile=". A repeated option overrides the earlier one. --disable-print
     * must match exactly. Anything beginning with --help prints usage and exits 0. A non-numeric
     * --querypagesize throws NumberFormatException to main.
     */
    private static void parseArgs(String[] args, Config cfg) throws IOException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--vaultfile=")) {
                String val = args[i].substring(12);
                File f = new File(val);
                if (!f.exists()) {
                    throw new IOException("Vault file does not exist: " + f);
                }
                if (!f.isFile()) {
                    throw new IOException("Vault file path does not point to a file: " + f);
                }
                cfg.vaultFile = f;
            } else if (args[i].startsWith("--querypagesize=")) {
                String val = args[i].substring(16);
                cfg.queryPageSize = Integer.parseInt(val);
            } else if (args[i].startsWith("--oidonly=")) {
                String val = args[i].substring(10);
                cfg.oidOnly = Boolean.parseBoolean(val);
            } else if (args[i].startsWith("--searchterm=")) {
                cfg.searchTerm = args[i].substring(13);
            } else if (args[i].startsWith("--intrashstate=")) {
                String val = args[i].substring(15);
                cfg.inTrashState = Boolean.valueOf(val);
            } else if (args[i].equals("--disable-print")) {
                cfg.printResults = false;
            } else if (args[i].startsWith("--help")) {
                usage();
                System.exit(0);
            } else {
                exitWithError("Unrecognized option: '" + args[i] + "'");
            }
        }
        // queryPageSize starts at the int default 0, so the fallback to 1000 applies whenever the
        // option is missing, zero or negative.
        if (cfg.queryPageSize <= 0) {
            out("Using default query page size: 1000");
            cfg.queryPageSize = 1000;
        }
    }

    private static void exitWithError(String msg) {
        out("Error:" + msg);
        out("");
        usage();
        System.exit(1);
    }

    private static void out(String msg) {
        System.out.println(msg);
    }

    /**
     * Defaults hold when an option is absent. vaultFile, searchTerm and inTrashState stay null,
     * and oidOnly and printResults start true.
     */
    private static class Config {

        File vaultFile;
        String searchTerm;
        int queryPageSize;
        boolean oidOnly = true;
        Boolean inTrashState;
        boolean printResults = true;
    }
}
