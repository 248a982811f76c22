/*
 * JUnit makes a new instance per test, so each test starts from a fresh world on which
 * cmapplyconcl has written the example configuration to the four node files. The first node's DR
 * objects are kept as the applied set. Each test reshapes the world by editing, moving or
 * rewriting node files, runs CmDeleteConcl in its own JVM with chosen flags and stdin answers, and
 * checks the exit status and output. assertDeletedOn then checks which nodes lost their DR
 * objects. resolvableWorld replaces the example with three nodes whose addresses resolve on this
 * machine, for the paths that delete on the local node only.
 */
package com.hp.concl.deleteconcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.concl.TestWorld;
import com.hp.concl.TestWorld.Result;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** cmdeleteconcl on a copy of the demo world after cmapplyconcl. */
public class CmDeleteConclTest {
    private static final String MAIN = "com.hp.concl.deleteconcl.CmDeleteConcl";
    /**
     * Each name is also the name of a node file in the world copy; tests pick nodes by index, and
     * NODES[2] and NODES[3] form the eastcoast cluster.
     */
    private static final String[] NODES = {"system1.westnet.example.com",
        "system2.westnet.example.com", "system3.eastnet.example.com", "system4.eastnet.example.com"};

    private final TestWorld world;
    /**
     * Taken from the first node; assertDeletedOn compares every untouched node with it, which
     * holds because apply leaves the same DR objects on all four.
     */
    private final List<String> applied;

    public CmDeleteConclTest() throws Exception {
        world = new TestWorld();
        world.drcmd("cmapplyconcl", "-C", world.example().toString());
        applied = world.drObjects(NODES[0]);
    }

    /**
     * Listed nodes must have no DR objects left, and every other node still present must equal the
     * applied set. Nodes whose file was moved away are skipped, and a call with no nodes asserts
     * that nothing was deleted.
     */
    private void assertDeletedOn(String... nodes) throws Exception {
        for (String node : NODES) {
            if (!Files.exists(world.node(node))) {
                continue; // unreachable
            }
            boolean deleted = Arrays.asList(nodes).contains(node);
            assertEquals(node, deleted ? new ArrayList<String>() : applied, world.drObjects(node));
        }
    }

    @Test
    public void deletesTheConfigurationOnEveryNode() throws Exception {
        // Full text before deletion; afterwards the node's file must be a prefix of it, so the
        // command kept the earlier lines unchanged and removed only lines after them.
        String clusterObjects = TestWorld.read(world.node(NODES[3]));

        // No input is given, and the expected output holds no question, so no prompt is shown on
        // this path.
        Result result = world.run("", MAIN, "-v");

        assertEquals(result.toString(), 0, result.status);
        assertEquals("Gathering info about the local continental cluster\n"
            + "Deleting the ContinentalClusters configuration on nodes:\n\t"
            + String.join("\n\t", NODES) + "\n", result.out);
        assertDeletedOn(NODES);
        assertTrue(clusterObjects.startsWith(TestWorld.read(world.node(NODES[3]))));
        // Reads a fixed absolute log path on the machine running the tests, so the command must be
        // able to write there.
        assertTrue(TestWorld.read(Paths.get("/var/adm/cmconcl/cc.deleteconcl.log"))
            .contains("INFO cc.deleteconcl: Gathering info about the local continental cluster"));
    }

    @Test
    public void refusesWhileAMonitorPackageRuns() throws Exception {
        // Marks the monitor package as up in both eastcoast node files; edit fails if either does
        // not hold the "down" text.
        for (String node : new String[] {NODES[2], NODES[3]}) {
            world.edit(node, "ccmonpkg\", \"CMNode:system4\", \"down\"", "ccmonpkg\", \"CMNode:system4\", \"up\"");
        }

        // Even -f does not get past a running monitor package: exit 1, the eastcoast cluster is
        // named, and no node is changed.
        Result result = world.run("", MAIN, "-f");

        assertEquals(result.toString(), 1, result.status);
        assertEquals("ERROR: The monitor package is running on cluster(s) eastcoast\nThe "
            + "ContinentalClusters configuration cannot be removed until all monitor packages are"
            + " halted.\n", result.out);
        assertDeletedOn();
    }

    @Test
    public void asksBeforeGoingOnWithoutAnUnreachableNode() throws Exception {
        // With its file gone, the last node cannot be reached, and the command warns and asks
        // about the other three.
        Files.move(world.node(NODES[3]), world.work.resolve("away"));
        String question = "Would you like to delete the configuration on the remaining nodes: "
            + "system1.westnet.example.com system2.westnet.example.com system3.eastnet.example.com (y/[n]): ";

        // Answering n stops the command with status 1 and nothing deleted.
        Result result = world.run("n\n", MAIN);

        assertEquals(result.toString(), 1, result.status);
        assertTrue(result.out, result.out.startsWith("WARNING: Problem retrieving information from node "
            + NODES[3] + ": " + NODES[3] + "\nWARNING: Cannot contact the following nodes in the "
            + "Continental Cluster: " + NODES[3] + "\n" + question));
        assertDeletedOn();

        // The input holds "maybe", a line of blanks, then y. Each of the first two is refused and
        // the question is asked again. The blank line is reported as empty rather than taken as
        // the bracketed default n, so three questions lead to deletion on the reachable nodes.
        result = world.run("maybe\n  \ny\n", MAIN);

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.contains(question + "\nERROR: Invalid response: maybe\n"
            + question + "\nERROR: Invalid response: \n" + question + "\n"));
        assertDeletedOn(NODES[0], NODES[1], NODES[2]);
    }

    @Test
    public void forceGoesOnWithoutAnUnreachableNode() throws Exception {
        // With -f there is no question: the command reports that it proceeds, exits 0 and clears
        // the three reachable nodes.
        Files.move(world.node(NODES[1]), world.work.resolve("away"));

        Result result = world.run("", MAIN, "-f");

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.endsWith("Proceeding to delete the configuration on the "
            + "remaining nodes: system1.westnet.example.com system3.eastnet.example.com "
            + "system4.eastnet.example.com\n"));
        assertDeletedOn(NODES[0], NODES[2], NODES[3]);
    }

    @Test
    public void offersToDeleteOnTheNodesWithTheLocalName() throws Exception {
        // Gives the last node another continental cluster name, so only the first three share the
        // local name and are offered for deletion.
        world.edit(NODES[3], "0, \"ccluster1\")", "0, \"ccluster2\")");
        // Recorded after the edit, so the later comparison proves the command left this node
        // alone.
        List<String> other = world.drObjects(NODES[3]);

        Result result = world.run("y\n", MAIN);

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.contains("Would you like to delete the configuration on all"
            + " the nodes with the same\ncontinental cluster name?\n\t" + NODES[0] + "\n\t" + NODES[1]
            + "\n\t" + NODES[2] + "\n ([y]/n): "));
        assertEquals(other, world.drObjects(NODES[3]));
        for (int i = 0; i < 3; i++) {
            assertEquals(new ArrayList<String>(), world.drObjects(NODES[i]));
        }
    }

    @Test
    public void removesAPartialConfigurationOnTheLocalNode() throws Exception {
        // First clears every node with -f, then appends one leftover DR object to each node file.
        world.run("", MAIN, "-f");
        String leftover = "insert DRSentryPackageConnection (id, dataVersion, objectId1, objectId2)"
            + " values (\"left\", 0, \"a\", \"b\")";
        for (String node : NODES) {
            Files.write(world.node(node), Arrays.asList(leftover), java.nio.file.StandardOpenOption.APPEND);
        }

        // With no continental cluster on the local node, only the local node is cleaned: node one
        // loses the leftover, node two keeps it.
        Result result = world.run("", MAIN);

        assertEquals(result.toString(), 0, result.status);
        assertEquals("There is no continental cluster configured on this node\nContinuing on the "
            + "local node to remove any partial configuration\n", result.out);
        assertEquals(new ArrayList<String>(), world.drObjects(NODES[0]));
        assertEquals(Arrays.asList(leftover), world.drObjects(NODES[1]));

        // Node two gets a continental cluster with no member clusters and becomes the local node.
        // The command reports bad local data, still exits 0 and clears that node.
        world.edit(NODES[1], leftover, "insert DRContinentalCluster (id, name) values (\"cc\", \"c\")");
        world.localNode = NODES[1];

        result = world.run("", MAIN);

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.startsWith("ERROR: Detected bad local configuration data: "
            + "Continental cluster c has no member clusters\n"));
        assertEquals(new ArrayList<String>(), world.drObjects(NODES[1]));
    }

    /**
     * A continental cluster whose node addresses resolve, as the local-only path needs: this
     * machine (cluster a) and two loopback addresses (cluster b), each node with its own
     * DRContinentalCluster id and name.
     */
    private String[] resolvableWorld(String... idsAndNames) throws Exception {
        // The local host name connects to the local node, and the two loopback addresses resolve
        // without a name service. Each string is also a node file name.
        String[] nodes = {InetAddress.getLocalHost().getHostName(), "127.0.0.2", "127.0.0.3"};
        world.localNode = nodes[0];
        // Each node gets six objects: its own DRContinentalCluster from the next id and name pair,
        // two containments of cc1 (clusters a and b), and three paths where the first node is on A
        // and the others on B. This is why the tests expect size 6.
        for (int i = 0; i < nodes.length; i++) {
            List<String> lines = new ArrayList<String>(Arrays.asList(
                "insert DRContinentalCluster (id, name) values (\"" + idsAndNames[2 * i] + "\", \""
                    + idsAndNames[2 * i + 1] + "\")",
                "insert DRContinentalClusterClusterContainment (containerId, containeeId, clusterName)"
                    + " values (\"cc1\", \"A\", \"a\")",
                "insert DRContinentalClusterClusterContainment (containerId, containeeId, clusterName)"
                    + " values (\"cc1\", \"B\", \"b\")"));
            for (int j = 0; j < nodes.length; j++) {
                lines.add("insert DRClusterCommunicationPathConnection (objectId1, objectId2, address)"
                    + " values (\"cc1\", \"" + (j == 0 ? "A" : "B") + "\", \"" + nodes[j] + "\")");
            }
            Files.write(world.node(nodes[i]), lines);
        }
        return nodes;
    }

    @Test
    public void deletesOnlyLocallyWhereAVersionDiffers() throws Exception {
        // The second node gets id cc2 instead of cc1 under the same name, which the command
        // reports as a different configuration version.
        String[] nodes = resolvableWorld("cc1", "ccluster1", "cc2", "ccluster1", "cc1", "ccluster1");
        List<String> remote = world.drObjects(nodes[1]);

        // Declining local-only deletion exits 1: the second node is unchanged and the local node
        // keeps its six objects.
        Result result = world.run("n\n", MAIN);

        assertEquals(result.toString(), 1, result.status);
        assertEquals(remote, world.drObjects(nodes[1]));
        assertEquals(6, world.drObjects(nodes[0]).size());

        // Accepting deletes only on the local node. The second node stays unchanged, and the third
        // keeps its objects although its id and name match the local ones.
        result = world.run("y\n", MAIN, "-v");

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.contains("WARNING: Node 127.0.0.2 has a different "
            + "configuration version than the local node.\nThe configuration version on some nodes "
            + "does not match the configuration\nversion on the local node.\nWould you like to "
            + "delete the configuration on the local node only? ([y]/n): \nDeleting the "
            + "ContinentalCluster configuration on the local node only\nDeleting the "
            + "ContinentalClusters configuration on nodes:\n\t" + nodes[0] + "\n"));
        assertEquals(new ArrayList<String>(), world.drObjects(nodes[0]));
        assertEquals(remote, world.drObjects(nodes[1]));
        assertFalse(world.drObjects(nodes[2]).isEmpty());
    }

    @Test
    public void deletesOnlyLocallyWhenDeleteAllIsDeclined() throws Exception {
        // The third node is named ccluster2, so only the first two share the local continental
        // cluster name.
        String[] nodes = resolvableWorld("cc1", "ccluster1", "cc1", "ccluster1", "cc1", "ccluster2");

        // Declining both the same-name deletion and the local-only deletion exits 1 with all three
        // nodes untouched.
        Result result = world.run("n\nn\n", MAIN);

        assertEquals(result.toString(), 1, result.status);
        for (String node : nodes) {
            assertEquals(node, 6, world.drObjects(node).size());
        }

        // Declining the same-name deletion and then accepting local-only clears the local node
        // alone; the second node keeps its objects despite the same name.
        result = world.run("n\ny\n", MAIN);

        assertEquals(result.toString(), 0, result.status);
        assertTrue(result.out, result.out.contains("WARNING: Node 127.0.0.3 belongs to a different"
            + " continental cluster than the local node.\n"));
        assertTrue(result.out, result.out.contains("continental cluster name?\n\t" + nodes[0]
            + "\n\t127.0.0.2\n ([y]/n): \nWould you like to delete the configuration on the local"
            + " node only? ([y]/n): \n"));
        assertEquals(new ArrayList<String>(), world.drObjects(nodes[0]));
        assertEquals(6, world.drObjects(nodes[1]).size());
        assertEquals(6, world.drObjects(nodes[2]).size());
    }
}
