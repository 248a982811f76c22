/*
 * Runs DRCmd in a fresh JVM through TestWorld for a table of argument lists and compares the exit
 * status and exact combined output, then checks that -D prints trace lines ahead of the usage
 * text. The second test builds CmSwitchContcl directly and checks that its flag scan sets isError
 * for repeated flags, a flag without its value, -c together with -g, an unknown flag or no flags
 * at all. It also checks that values parsed before or after an error are still recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.concl.TestWorld;
import com.hp.concl.TestWorld.Result;

import org.junit.Test;

/** DRCmd's usage, tracing and argument errors, and CmContcl's flag rules. */
public class UsageTest {
    /**
     * Shared by three cases: -h, an unknown flag and a missing -C all print the same cmcheckconcl
     * usage.
     */
    private static final String CHECK_USAGE = "cmcheckconcl [-v] -C ascii_file_name\n";

    @Test
    public void usageTracingAndArgumentErrors() throws Exception {
        TestWorld world = new TestWorld();
        // Every bad argument list whose command is known prints the usage and exits 0: a repeated
        // -v, -c with -g, -C without a file, an unknown -x, or no flags. Only an empty argument
        // list and an unknown command exit 1.
        String[][] cases = {
            // expected exit status, expected output, arguments
            {"0", CHECK_USAGE, "cmcheckconcl", "-h"},
            {"0", "cmqueryconcl [-v] -C ascii_file_name\n", "cmqueryconcl", "-v", "-v", "-C", "f"},
            {"0", "Usage: cmswitchconcl -C concl_ASCII_file -c cluster_name [-a] [-F output_file_name]\n"
                + "   or: cmswitchconcl -C concl_ASCII_file -g recoveryGroup_name [-a] [-F output_file_name]\n",
                "cmswitchconcl", "-C", "f", "-c", "westcoast", "-g", "nfsgroup"},
            {"0", "cmapplyconcl [-v] -C ascii_file_name\n", "cmapplyconcl", "-C"},
            {"0", CHECK_USAGE, "cmcheckconcl", "-x", "-C", "f"},
            {"0", CHECK_USAGE, "cmcheckconcl"},
            {"1", "ERROR: Incorrect number of arguments.\n"},
            {"1", "ERROR: unknown command \"cmfooconcl\".\n", "cmfooconcl", "-h"},
        };
        for (String[] c : cases) {
            // Arguments start at index 2, so the two-element row yields an empty array and DRCmd
            // gets no arguments at all.
            String[] args = java.util.Arrays.copyOfRange(c, 2, c.length);

            Result result = world.drcmd(args);

            // The result text is the failure message, so a failing case shows both its status and
            // its output.
            assertEquals(result.toString(), Integer.parseInt(c[0]), result.status);
            assertEquals(c[1], result.out);
        }

        // -D comes before -h, so trace lines are printed first: the trace notice, the probe port
        // and each argument with its index, then the usage.
        Result result = world.drcmd("cmcheckconcl", "-D", "-h");

        assertEquals(result.toString(), 0, result.status);
        assertEquals("CmContcl: Trace is now turned on\nDRCmd.main: PROBE_PORT=:5303\n"
            + "DRCmd.main: args[0]=cmcheckconcl\nDRCmd.main: args[1]=-D\n"
            + "DRCmd.main: args[2]=-h\n" + CHECK_USAGE, result.out);
    }

    @Test
    public void eachFlagOnceAndEachValueGiven() {
        // Each row must set isError: a flag given twice, -c and -g in either order, a value flag
        // at the end with no value, an unknown flag after a valid pair, or no flags.
        String[][] wrong = {
            {"-v", "-v"}, {"-h", "-h"}, {"-a", "-a"}, {"-C", "f", "-C", "g"}, {"-F", "o", "-F", "p"},
            {"-c", "a", "-c", "b"}, {"-g", "a", "-g", "b"}, {"-c", "a", "-g", "b"}, {"-g", "b", "-c", "a"},
            {"-C"}, {"-c"}, {"-g"}, {"-F"}, {"-C", "f", "-x"}, {},
        };
        for (String[] flags : wrong) {
            assertTrue(String.join(" ", flags), command(flags).isError);
        }

        // The unknown -x comes first, yet the later flags and their values are still parsed.
        CmContcl c = command("-x", "-C", "f", "-c", "westcoast", "-a", "-F", "out");

        assertTrue("an unknown argument does not stop the scan", c.isError);
        assertTrue(c.isCFlag && c.iscFlag && c.isaFlag && c.isFFlag);
        assertEquals("westcoast", c.primaryClusterName);
        assertEquals("out", c.newContclFileName);

        c = command("-C", "f", "-g", "nfsgroup", "-v");

        assertFalse(c.isError);
        assertEquals("f", c.contclFileName);
        assertEquals("nfsgroup", c.recoveryGroupName);
    }

    /**
     * Puts the command name first, as DRCmd passes it; command("-C", "f") builds {"cmswitchconcl",
     * "-C", "f"}.
     */
    private static CmContcl command(String... flags) {
        String[] args = new String[flags.length + 1];
        args[0] = "cmswitchconcl";
        System.arraycopy(flags, 0, args, 1, flags.length);
        return new CmSwitchContcl(args);
    }
}
