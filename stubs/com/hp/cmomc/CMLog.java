/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

import java.io.Writer;

/** Stand-in: the client's log. The stand-in writes no messages of its own, so it keeps none. */
public class CMLog {
    public CMLog(Writer out) {
    }

    public static void setDefault(CMLog log) {
    }
}
