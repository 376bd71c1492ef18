package com.om.mxs.client.tools;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

class VaultFileLoader {

    private VaultFileLoader() {
    }

    /**
     * Returns the one file ending in ".vault" in the current working directory. None, or more
     * than one, is an IOException.
     */
    static File findVaultFileInCurrentDir() throws IOException {
        File dir = new File(System.getProperty("user.dir"));
        File[] found = dir.listFiles(f -> f.isFile() && f.getName().endsWith(".vault"));
        if (found == null || found.length == 0) {
            throw new IOException("No vault file found in " + dir);
        }
        if (found.length > 1) {
            throw new IOException("More than one vault file found in " + dir + ": " + Arrays.toString(found));
        }
        return found[0];
    }
}
