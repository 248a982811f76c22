/*
 * Tests cmswitchconcl, which swaps primary and recovery roles in a configuration file, either for
 * a whole cluster (-c) or for one recovery group (-g). The constructor applies the example, so
 * every test starts with objects already on the nodes. Without -a the file is rewritten in place,
 * with the original kept as a .old copy. With -a and -F the switched configuration goes to the
 * named file and is applied, and the original file is left as it was. Refused names must leave the
 * file unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.concl.TestWorld;
import com.hp.concl.TestWorld.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** cmswitchconcl on a copy of the demo world, by cluster and by recovery group. */
public class SwitchTest {
    /**
     * One eastnet node whose stored objects are compared before and after switching.
     */
    private static final String NODE = "system3.eastnet.example.com";

    private final TestWorld world;
    private final Path example;
    private final String original;

    public SwitchTest() throws Exception {
        world = new TestWorld();
        example = world.example();
        original = TestWorld.read(example);
        // The switch works from an applied configuration, so the example is applied before each
        // test.
        world.drcmd("cmapplyconcl", "-C", example.toString());
    }

    /** A group's primary and recovery package lines in a configuration file. */
    private static String group(String file, String name) {
        // Finds the group's block by its name line; the +1 skips the newline before it, and the
        // block ends at the next blank line. Collapsing runs of spaces lets expected strings
        // ignore column alignment. A missing name gives a start of 0, so the block is then taken
        // from the beginning of the file.
        int start = file.indexOf("\nRECOVERY_GROUP_NAME             " + name + "\n") + 1;
        return file.substring(start, file.indexOf("\n\n", start)).replaceAll(" +", " ");
    }

    @Test
    public void switchByClusterKeepsTheOldFile() throws Exception {
        // Objects before switching; the later equality shows that a switch without -a changes no
        // node.
        List<String> applied = world.drObjects(NODE);

        Result result = world.drcmd("cmswitchconcl", "-C", example.toString(), "-c", "westcoast");

        assertEquals(result.toString(), 0, result.status);
        // The untouched original is kept next to the file with an added .old suffix.
        assertEquals(original, TestWorld.read(Paths.get(example + ".old")));
        String switched = TestWorld.read(example);
        // Switching by cluster swaps primary and recovery in both groups.
        assertEquals("RECOVERY_GROUP_NAME nfsgroup\n PRIMARY_PACKAGE eastcoast/nfsbackuppkg\n"
            + " RECOVERY_PACKAGE westcoast/nfspkg", group(switched, "nfsgroup"));
        assertEquals("RECOVERY_GROUP_NAME hpgroup\n PRIMARY_PACKAGE eastcoast/hpbackuppkg\n"
            + " RECOVERY_PACKAGE westcoast/hppkg", group(switched, "hpgroup"));
        // westcoast now monitors eastcoast for every event, and no one monitors westcoast
        assertFalse(switched, switched.contains("CLUSTER_EVENT                  westcoast/"));
        for (String event : new String[] {"UNREACHABLE", "UP", "DOWN", "ERROR"}) {
            assertTrue(event, switched.contains("CLUSTER_EVENT                  eastcoast/" + event
                + "\n        MONITORING_CLUSTER     westcoast\n"));
        }
        // Splitting on the key and subtracting one counts its occurrences: exactly one monitor
        // package line remains.
        assertEquals(1, switched.split("\n        MONITOR_PACKAGE_NAME").length - 1);
        assertEquals(applied, world.drObjects(NODE));

        // the cluster domain is optional, and a file without one is written without one
        Path bare = world.write("bare.concl", original.replaceAll(" *CLUSTER_DOMAIN .*\n", ""));
        result = world.drcmd("cmswitchconcl", "-C", bare.toString(), "-c", "westcoast");
        assertEquals(result.toString(), 0, result.status);
        // With the domain removed, the node name is written bare, as system1.
        assertTrue(TestWorld.read(bare).contains("CLUSTER_NAME                    westcoast\n"
            + "        NODE_NAME               system1\n"));
    }

    @Test
    public void switchByClusterAppliesToAnotherFile() throws Exception {
        // The switched configuration goes to a new file in the work directory, so the example
        // itself can be checked as untouched.
        Path out = world.work.resolve("switched.concl");

        Result result = world.drcmd("cmswitchconcl", "-C", example.toString(), "-c", "westcoast",
            "-a", "-F", out.toString());

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.endsWith("Completed the continental cluster creation.\n"));
        assertEquals(original, TestWorld.read(example));
        // With -F no backup is made, because the original file is not rewritten.
        assertFalse(Files.exists(Paths.get(example + ".old")));
        assertTrue(TestWorld.read(out).contains("PRIMARY_PACKAGE         eastcoast/nfsbackuppkg"));
        String applied = String.join("\n", world.drObjects(NODE));
        // The applied objects name the swapped packages, with eastcoast's backup package now the
        // one given first.
        assertTrue(applied.contains("\"SGPackage:eastcoast/nfsbackuppkg\", 1, \"SGCluster:eastcoast\""));
        assertTrue(applied.contains("\"SGPackage:westcoast/nfspkg\", 2, \"SGCluster:westcoast\""));
        // the default DOWN event's alert and alarm, both at 0 seconds, are two conditions
        assertTrue(applied.contains("eastcoastdown0CLUSTER_ALERT\""));
        assertTrue(applied.contains("eastcoastdown0CLUSTER_ALARM\""));
        assertFalse(applied.contains("SGPackage:eastcoast/ccmonpkg"));
        // A westnet node must hold the same objects as the eastnet node after the apply.
        assertEquals(world.drObjects(NODE), world.drObjects("system1.westnet.example.com"));
    }

    @Test
    public void switchByGroupSwapsOnlyThatGroup() throws Exception {
        Result result = world.drcmd("cmswitchconcl", "-C", example.toString(), "-g", "nfsgroup");

        assertEquals(result.toString(), 0, result.status);
        String switched = TestWorld.read(example);
        assertEquals("RECOVERY_GROUP_NAME nfsgroup\n PRIMARY_PACKAGE eastcoast/nfsbackuppkg\n"
            + " RECOVERY_PACKAGE westcoast/nfspkg", group(switched, "nfsgroup"));
        // Switching one group leaves the other group's roles unchanged.
        assertEquals("RECOVERY_GROUP_NAME hpgroup\n PRIMARY_PACKAGE westcoast/hppkg\n"
            + " RECOVERY_PACKAGE eastcoast/hpbackuppkg", group(switched, "hpgroup"));
        assertTrue(switched.contains("CLUSTER_EVENT                  westcoast/UP"));
        assertTrue(switched.contains("CLUSTER_EVENT                  eastcoast/DOWN"));
        // Two monitor package lines remain, where the cluster switch above left only one.
        assertEquals(2, switched.split("\n        MONITOR_PACKAGE_NAME").length - 1);
        assertEquals(original, TestWorld.read(Paths.get(example + ".old")));
    }

    @Test
    public void switchByGroupAppliesToAnotherFile() throws Exception {
        Path out = world.work.resolve("switched.concl");

        Result result = world.drcmd("cmswitchconcl", "-C", example.toString(), "-g", "hpgroup",
            "-a", "-F", out.toString());

        assertEquals(result.toString(), 0, result.status);
        assertEquals(original, TestWorld.read(example));
        String applied = String.join("\n", world.drObjects(NODE));
        // Only hpgroup is swapped, and westcoast's nfspkg keeps the same second value as the
        // swapped package.
        assertTrue(applied.contains("\"SGPackage:eastcoast/hpbackuppkg\", 1, \"SGCluster:eastcoast\""));
        assertTrue(applied.contains("\"SGPackage:westcoast/nfspkg\", 1, \"SGCluster:westcoast\""));
    }

    @Test
    public void switchRefusesWhatItCannotSwitch() throws Exception {
        // An unknown cluster and an unknown group name must each be refused, with a message saying
        // the file was not updated.
        String[][] cases = {
            {"-c", "northcoast", "Invalid cluster name \"northcoast\""},
            {"-g", "nogroup", "Invalid Recovery Group Name \"nogroup\""},
        };
        for (String[] c : cases) {
            Result result = world.drcmd("cmswitchconcl", "-C", example.toString(), c[0], c[1]);

            assertEquals(result.toString(), 1, result.status);
            assertTrue(result.out, result.out.contains(c[2] + " (Configuration file not updated.)"));
            // A refused switch leaves the configuration file byte for byte as it was.
            assertEquals(original, TestWorld.read(example));
        }
    }
}
