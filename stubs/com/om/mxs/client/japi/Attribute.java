// Stand-in for the storage SDK and its cluster, written from the tools' calls: a typed key and
// value, kept in the vault folder by Java serialization.
package com.om.mxs.client.japi;

import java.io.Serializable;

public class Attribute implements Serializable {

    final String key;
    final Object value;

    public Attribute(String key, boolean value) {
        this(key, (Object) value);
    }

    public Attribute(String key, int value) {
        this(key, (Object) value);
    }

    public Attribute(String key, long value) {
        this(key, (Object) value);
    }

    public Attribute(String key, String value) {
        this(key, (Object) value);
    }

    private Attribute(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
