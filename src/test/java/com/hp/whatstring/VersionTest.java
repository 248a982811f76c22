/*
 * Runs com.hp.whatstring.Version in a fresh JVM with no input and checks exit status 0, the
 * product and component lines at the start of its output and the build id line at the end.
 */
package com.hp.whatstring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.concl.TestWorld;
import com.hp.concl.TestWorld.Result;

import org.junit.Test;

public class VersionTest {
    @Test
    public void printsTheProductLines() throws Exception {
        Result result = new TestWorld().run("", "com.hp.whatstring.Version");

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.startsWith(
            "\tProduct Name: HP Continentalclusters Version: A.05.00\n\tContinental Cluster configcl\n"));
        assertTrue(result.out, result.out.endsWith("\tBuild id:\tdr_a0500_1111_rel_vw\n"));
    }
}
