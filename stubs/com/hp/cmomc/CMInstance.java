/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in: one object, or one result row, as attribute name to String, Integer or Boolean. */
public class CMInstance {
    final String className;
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    CMInstance(String className) {
        this.className = className;
    }

    public Object get(String attribute) {
        return values.get(attribute);
    }
}
