// Stand-in for the storage SDK and its cluster, written from the tools' calls: a vault is a folder
// on this machine, each object the files <id>.attrs and <id>.data in it.
package com.om.mxs.client.japi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Vault {

    private final File dir;

    Vault(File dir) {
        this.dir = dir;
    }

    // null makes a new object; an id opens the stored one
    public MxsObject getObject(String oid) throws IOException {
        if (oid == null) {
            MxsObject o = new MxsObject(dir, UUID.randomUUID().toString());
            Map<String, Attribute> attrs = new HashMap<>();
            attrs.put("__mxs__creationTime", new Attribute("__mxs__creationTime", System.currentTimeMillis()));
            o.store(attrs);
            return o;
        }
        MxsObject o = new MxsObject(dir, oid);
        if (!o.file(".attrs").isFile()) {
            throw new IOException("No object " + oid + " in vault " + dir);
        }
        return o;
    }

    // The ids of the objects that match every term, by id, skipping 'from', at most 'max'
    public List<String> searchObjects(SearchTerm[] terms, int from, int max) throws IOException {
        String[] names = dir.list((d, name) -> name.endsWith(".attrs"));
        if (names == null) {
            throw new IOException("Cannot read vault " + dir);
        }
        Arrays.sort(names);
        List<String> ids = new ArrayList<>();
        int matched = 0;
        for (int i = 0; i < names.length && ids.size() < max; i++) {
            MxsObject o = new MxsObject(dir, names[i].substring(0, names[i].length() - ".attrs".length()));
            Map<String, Attribute> attrs = o.attributes();
            if (Arrays.stream(terms).allMatch(t -> t.matches(attrs)) && matched++ >= from) {
                ids.add(o.getId());
            }
        }
        return ids;
    }

    public void dispose() {
    }
}
