/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

/** Stand-in: an authentication the object manager refused. The stand-in refuses none. */
public class CMSecurityException extends Exception {
    public CMSecurityException(String message) {
        super(message);
    }
}
