/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

/**
 * Stand-in: the set of nodes a connection's statements are meant for. Each stand-in connection
 * serves one node file, so the set is not kept.
 */
public class CMScope {
    public CMScope(int level) {
    }

    public void addNodeName(String nodeName) {
    }
}
