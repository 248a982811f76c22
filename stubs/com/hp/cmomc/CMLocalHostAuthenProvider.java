/*
 * STAND-IN: part of a small replacement for the cluster object manager client, which cannot be
 * had. See README.md, "The stand-in". */
package com.hp.cmomc;

/** Stand-in: authentication to the object manager of the local node. */
public class CMLocalHostAuthenProvider {
}
