/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

/** Stand-in: authentication of a remote node by its host name. */
public class CMHostBasedAuthenProvider {
}
