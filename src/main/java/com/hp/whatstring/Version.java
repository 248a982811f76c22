/*
 * Prints a fixed, tab-indented block of product name, build JDK, build date and build id lines to
 * standard output, then ends the process.
 */
package com.hp.whatstring;

/**
 *
 * Display version info.
 *
 */
public class Version {
    public static void main(String [] argv){
        System.out.println("\tProduct Name: HP Continentalclusters Version: A.05.00");
        System.out.println("\tContinental Cluster configcl");
        System.out.println("\tBuild JDK:\t1.4.2.04 Runtime Environment, Standard Edition (build 1.4.2.04-040628-18:09) Server VM (build 1.4.2 1.4.2.04-040628-20:03-PA_RISC2.0 PA2.0 (aCC_AP), mixed mode)");
        System.out.println("\tBuild date:\tTue Sep 21 16:10:02 PDT 2004");
        System.out.println("\tBuild id:\tdr_a0500_1111_rel_vw");
        // Ends the JVM with status zero right after printing, even if other non-daemon threads are
        // still running.
        System.exit(0);
    }
}
