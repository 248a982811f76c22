/*
 * Runs the configuration commands end to end against a TestWorld and checks their exit status,
 * their output, the configuration files and the objects stored on each node. drcmd runs a command
 * and returns its status and output. node gives the file that holds a node's stored objects, and
 * drObjects lists the objects applied to a node. The query test checks the template that is
 * written. The check tests prove that errors are found and that nothing is written. The apply
 * tests prove that every node ends up with the same objects and that a second, different
 * continental cluster is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.concl.TestWorld;
import com.hp.concl.TestWorld.Result;

import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/** cmqueryconcl, cmcheckconcl and cmapplyconcl on a copy of the demo world. */
public class ConfigureTest {
    /**
     * Two nodes on each network, so equality across all four shows that both member clusters
     * received the configuration.
     */
    private static final String[] NODES = {"system1.westnet.example.com",
        "system2.westnet.example.com", "system3.eastnet.example.com", "system4.eastnet.example.com"};

    private final TestWorld world;

    public ConfigureTest() throws Exception {
        // JUnit makes a new instance for each test method, so every test starts from its own
        // unmodified world.
        world = new TestWorld();
    }

    @Test
    public void queryReplacesTheFileWithTheTemplate() throws Exception {
        Path file = world.write("new.concl", "old configuration\n");

        Result result = world.drcmd("cmqueryconcl", "-C", file.toString());

        assertEquals(result.toString(), 0, result.status);
        String template = TestWorld.read(file);
        assertFalse(template.contains("old configuration"));
        // The template must begin with the first header comment line exactly, followed by a
        // newline.
        assertTrue(template.startsWith(ContclAscii.HEADER_COMMENT[0] + "\n"));
        // "PRIMARY_PACKAGE\n" checks that the template leaves this key without a value.
        for (String line : new String[] {"Section 1.  Cluster Information",
            "CONTINENTAL_CLUSTER_NAME        ccluster1", "Section 2.  Recovery Groups",
            "        PRIMARY_PACKAGE\n", "Section 3.  Monitoring Definitions",
            "CLUSTER_EVENT   <cluster_name>/ERROR"}) {
            assertTrue(line, template.contains(line));
        }
    }

    @Test
    public void checkAcceptsTheExampleAndChangesNoNode() throws Exception {
        // The node's file is captured first, so the later equality proves that checking writes
        // nothing to the node.
        String before = TestWorld.read(world.node(NODES[0]));

        Result result = world.drcmd("cmcheckconcl", "-C", world.example().toString());

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.endsWith("Verification completed with no errors found.\n"));
        assertEquals(before, TestWorld.read(world.node(NODES[0])));
    }

    @Test
    public void checkPrintsTheFirstError() throws Exception {
        String example = TestWorld.read(world.example());
        // Each case pairs a file's text with a fragment of the single error expected. A null text
        // stands for the unfilled template that cmqueryconcl writes below. The cases include a
        // delay of 60 seconds, shorter than the 90-second polling interval, and a file cut off
        // before its first CLUSTER_EVENT.
        String[][] cases = {
            // file text, expected error
            {null, "Expected a blank space and then a value following \"CLUSTER_NAME\" at line"},
            {example.replace("system2", "system9"),
                "Node \"system9\" is not part of the ServiceGuard configuration in cluster \"westcoast\""},
            {example.replace("westcoast/hppkg", "westcoast/nopkg"),
                "Package \"nopkg\" is not configured to run on cluster \"westcoast\""},
            {example.replace("\"Cluster westcoast is up.\"", "\"up\"\n CLUSTER_ALARM 5 MINUTES\n"
                + " NOTIFICATION CONSOLE\n \"alarm\""),
                "CLUSTER_ALARM cannot be associated with \"up\" monitored event at line"},
            {example.replace("CLUSTER_ALERT           5 MINUTES", "CLUSTER_ALERT 1 MINUTE"),
                "A non-zero delay time (60 sec) at line 30 must be bigger or equal to polling"
                    + " interval (90 sec) specified for cluster \"westcoast\""},
            {example.replace("CONTINENTAL_CLUSTER_NAME", "CONTINENTAL_CLUSTER"),
                "Expected CONTINENTAL_CLUSTER_NAME at line"},
            {example.replace("hpgroup", "nfsgroup"), "Duplicate RECOVERY_GROUP_NAME \"nfsgroup\""},
            {example.replace("westcoast/UP", "westcoast/LOST"),
                "Invalid cluster event type \"lost\" specified at line"},
            {example.replace("NOTIFICATION    EMAIL   admin@primary.site", "NOTIFICATION    PAGER"),
                "Invalid notification type \"PAGER\" specified at line"},
            {example.replace("MONITOR_INTERVAL        60 SECONDS", "MONITOR_INTERVAL 10 SECONDS"),
                "MONITOR_INTERVAL must be in the range from 30 seconds to 300 seconds at line"},
            {example.substring(0, example.indexOf("CLUSTER_EVENT")),
                "Unexpected end of file reached."},
        };
        Path template = world.write("template.concl", "");
        // The template is generated once and reused for the null case, while each other case
        // overwrites broken.concl.
        world.drcmd("cmqueryconcl", "-C", template.toString());
        for (String[] c : cases) {
            Path file = c[0] == null ? template : world.write("broken.concl", c[0]);

            Result result = world.drcmd("cmcheckconcl", "-C", file.toString());

            // A failed check must exit with status 1, report the expected text and never print the
            // success line.
            assertEquals(result.toString(), 1, result.status);
            assertTrue(c[1] + " in " + result, result.out.contains(c[1]));
            assertFalse(result.out, result.out.contains("Verification completed"));
        }
    }

    @Test
    public void applyWritesTheSameObjectsToEveryNodeAgainAndAgain() throws Exception {
        // The third node's file before applying; later it must still start with this text, so
        // applying only adds to what was there.
        String clusterObjects = TestWorld.read(world.node(NODES[2]));
        Path example = world.example();

        Result result = world.drcmd("cmapplyconcl", "-v", "-C", example.toString());

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.endsWith("Completed the continental cluster creation.\n"));
        List<String> objects = world.drObjects(NODES[0]);
        // More than 50 objects keeps the equality across nodes from passing on empty lists.
        assertTrue(objects.toString(), objects.size() > 50);
        for (String node : NODES) {
            assertEquals(node, objects, world.drObjects(node));
        }
        assertTrue(TestWorld.read(world.node(NODES[2])).startsWith(clusterObjects));

        // A second apply of the same file must leave the objects exactly as they were, not
        // duplicate them.
        result = world.drcmd("cmapplyconcl", "-C", example.toString());

        assertEquals(result.toString(), 0, result.status);
        for (String node : NODES) {
            assertEquals(node, objects, world.drObjects(node));
        }
    }

    @Test
    public void applyStoresANotificationMessageAsWritten() throws Exception {
        // The message gets inner double quotes and a backslash to test how a string value is
        // stored.
        Path file = world.write("quoted.concl", TestWorld.read(world.example())
            .replace("\"Cluster westcoast is up.\"", "\"Cluster \"westcoast\" is up \\o/\""));

        Result result = world.drcmd("cmapplyconcl", "-C", file.toString());

        assertEquals(result.toString(), 0, result.status);
        // the stand-in writes a string value as a literal with backslash escapes
        String node = TestWorld.read(world.node(NODES[3]));
        // In the node's file each inner quote is escaped as \" and the backslash as \\.
        assertTrue(node, node.contains(", 0, \"Cluster \\\"westcoast\\\" is up \\\\o/\", \"email\""));
    }

    @Test
    public void applyRefusesASecondContinentalCluster() throws Exception {
        Path example = world.example();
        // The first apply creates ccluster1, so the renamed file that follows describes a second
        // continental cluster.
        world.drcmd("cmapplyconcl", "-C", example.toString());
        List<String> objects = world.drObjects(NODES[0]);
        Path other = world.write("other.concl",
            TestWorld.read(example).replace("ccluster1", "ccluster2"));

        Result result = world.drcmd("cmapplyconcl", "-C", other.toString());

        // The refusal exits with status 1, names the existing cluster and leaves every node's
        // objects untouched.
        assertEquals(result.toString(), 1, result.status);
        assertTrue(result.out, result.out.contains("Could not apply the new configuration because a"
            + " continental cluster\nnamed \"ccluster1\" already exists on the local host"));
        for (String node : NODES) {
            assertEquals(node, objects, world.drObjects(node));
        }
    }
}
