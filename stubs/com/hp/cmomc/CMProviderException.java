/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

/** Stand-in: a statement the object manager refused. */
public class CMProviderException extends Exception {
    public CMProviderException(String message) {
        super(message);
    }
}
