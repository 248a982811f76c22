/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.util.Vector;

/** Stand-in: the set of nodes a connection's statements are meant for. */
public class CMScope {
    private final int level;
    private final Vector nodeNames = new Vector();

    public CMScope(int level) {
        this.level = level;
    }

    public void addNodeName(String nodeName) {
        nodeNames.addElement(nodeName);
    }
}
