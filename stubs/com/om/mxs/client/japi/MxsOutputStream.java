// Stand-in for the storage SDK and its cluster, written from the tools' calls: writes an object's
// data into its file in the vault folder.
package com.om.mxs.client.japi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MxsOutputStream extends FileOutputStream {

    MxsOutputStream(File file) throws IOException {
        super(file);
    }
}
