// Stand-in for the storage SDK and its cluster, written from the tools' calls: a term matches an
// object with an attribute of the same key and an equal value of the same type.
package com.om.mxs.client.japi;

import java.util.Map;

public class SearchTerm {

    private final Attribute attribute;

    private SearchTerm(Attribute attribute) {
        this.attribute = attribute;
    }

    public static SearchTerm createSimpleTerm(String key, String value) {
        return new SearchTerm(new Attribute(key, value));
    }

    public static SearchTerm createSimpleTerm(Attribute attribute) {
        return new SearchTerm(attribute);
    }

    // __mxs__all=true matches every object
    boolean matches(Map<String, Attribute> attrs) {
        if (attribute.key.equals("__mxs__all")) {
            return Boolean.TRUE.equals(attribute.value);
        }
        Attribute a = attrs.get(attribute.key);
        return a != null && a.value.equals(attribute.value);
    }
}
