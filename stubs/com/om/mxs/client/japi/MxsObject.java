// Stand-in for the storage SDK and its cluster, written from the tools' calls: an object's
// attributes live in <id>.attrs and its data in <id>.data of the vault folder.
package com.om.mxs.client.japi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class MxsObject {

    private final File dir;
    private final String id;

    MxsObject(File dir, String id) {
        this.dir = dir;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ObjectTypedAttributeView getAttributeView() {
        return new ObjectTypedAttributeView(this);
    }

    public MxsOutputStream newOutputStream() throws IOException {
        return new MxsOutputStream(file(".data"));
    }

    File file(String ending) {
        return new File(dir, id + ending);
    }

    // The written attributes and __mxs__creationTime
    @SuppressWarnings("unchecked")
    Map<String, Attribute> readStored() throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(".attrs")))) {
            return (Map<String, Attribute>) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    void store(Map<String, Attribute> attrs) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(".attrs")))) {
            out.writeObject(attrs);
        }
    }

    // The stored attributes plus __mxs__length, the bytes of data stored
    Map<String, Attribute> attributes() throws IOException {
        Map<String, Attribute> attrs = readStored();
        attrs.put("__mxs__length", new Attribute("__mxs__length", file(".data").length()));
        return attrs;
    }
}
