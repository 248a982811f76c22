/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.io.Writer;

/** Stand-in: the client's log. The stand-in writes no messages of its own to it. */
public class CMLog {
    private static CMLog defaultLog;

    private final Writer out;

    public CMLog(Writer out) {
        this.out = out;
    }

    public static void setDefault(CMLog log) {
        defaultLog = log;
    }
}
