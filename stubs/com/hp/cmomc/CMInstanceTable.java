/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: the rows a select returned. */
public class CMInstanceTable {
    final List<CMInstance> rows = new ArrayList<CMInstance>();

    public int size() {
        return rows.size();
    }

    /** The first row, or null when there is none. */
    public CMInstance getInstance() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public CMInstance getInstanceAt(int index) {
        return rows.get(index);
    }

    /** The first row's value. */
    public Object get(String attribute) {
        return getInstance().get(attribute);
    }
}
