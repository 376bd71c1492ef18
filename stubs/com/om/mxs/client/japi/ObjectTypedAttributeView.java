// Stand-in for the storage SDK and its cluster, written from the tools' calls: each write stores
// the attribute at once, a repeated key replacing the old value.
package com.om.mxs.client.japi;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class ObjectTypedAttributeView {

    private final MxsObject object;

    ObjectTypedAttributeView(MxsObject object) {
        this.object = object;
    }

    public void writeString(String key, String value) throws IOException {
        write(new Attribute(key, value));
    }

    public void writeBoolean(String key, boolean value) throws IOException {
        write(new Attribute(key, value));
    }

    public void writeInt(String key, int value) throws IOException {
        write(new Attribute(key, value));
    }

    // The written attributes with __mxs__length and __mxs__creationTime
    public Iterator<Attribute> iterator() throws IOException {
        return object.attributes().values().iterator();
    }

    private void write(Attribute a) throws IOException {
        Map<String, Attribute> attrs = object.readStored();
        attrs.put(a.key, a);
        object.store(attrs);
    }
}
