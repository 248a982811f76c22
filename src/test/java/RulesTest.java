/*
 * Unit tests of the configuration file's time format and of the recovery layout rule. parseTime
 * turns minute and second phrases into seconds. formTime writes seconds back in a form that
 * parseTime reads again. The check helper turns primary and recovery cluster name pairs into
 * recovery groups and passes them to checkCCConfiguration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The time format of the configuration file and the recovery rules of checkCCConfiguration. */
public class RulesTest {
    @Test
    public void parseTimeReadsMinutesAndSeconds() throws Exception {
        // A minute phrase and a second phrase add up: 60 plus 30 gives 90.
        assertEquals(90, Helper.parseTime("1 MINUTE 30 SECONDS"));
        assertEquals(300, Helper.parseTime("5 minutes"));
        assertEquals(45, Helper.parseTime("45 SECONDS"));
        assertEquals(1, Helper.parseTime("1 SECOND"));
        assertEquals(0, Helper.parseTime("0 MINUTES"));
        assertEquals(150, Helper.parseTime("2 MINUTES 30 SECONDS"));
    }

    @Test
    public void parseTimeRefusesWrongUnitsAndNumbers() {
        // The unit must agree with the number: 1 takes MINUTE and any other number takes MINUTES.
        // A bare number with no unit is refused as well.
        String[][] cases = {
            {"1 MINUTES", "Expected keyword MINUTE instead of MINUTES as specified"},
            {"2 MINUTE", "Invalid keyword MINUTE specified"},
            {"many MINUTES", "Expected a number before MINUTES"},
            {"x MINUTE", "Expected a number before MINUTE"},
            {"ten SECONDS", "Expected a number before SECOND"},
            {"30", "Expected SECOND"},
        };
        for (String[] c : cases) {
            try {
                Helper.parseTime(c[0]);
                fail(c[0]);
            } catch (SyntaxException e) {
                assertEquals(c[0], c[1], e.getMessage());
            }
        }
    }

    @Test
    public void formTimeWritesWhatParseTimeReads() throws Exception {
        assertEquals("0 SECONDS", Helper.formTime(0));
        // For 60, formTime writes only the minute part, followed by a trailing space and no
        // seconds.
        assertEquals("1 MINUTE ", Helper.formTime(60));
        assertEquals("2 MINUTES 30 SECONDS", Helper.formTime(150));
        // Each value, zero included, must survive a round trip. 3601 checks that a large minute
        // count with one leftover second comes back intact.
        for (int t : new int[] {0, 1, 59, 60, 61, 90, 120, 300, 3601}) {
            assertEquals(t, Helper.parseTime(Helper.formTime(t)));
        }
        try {
            // A negative number of seconds is refused with a SyntaxException, not written out.
            Helper.formTime(-1);
            fail();
        } catch (SyntaxException e) {
            assertEquals("Invalid value: seconds must be great than 0.", e.getMessage());
        }
    }

    /**
     * Only the cluster names of the two packages are set, which is all the rule looks at.
     */
    private static RecoveryGroup group(String primary, String recovery) throws Exception {
        RecoveryGroup group = new RecoveryGroup();
        group.primaryPackage = new SGPrimaryPackage();
        group.primaryPackage.setClusterName(primary);
        group.recoveryPackage = new SGRecoveryPackage();
        group.recoveryPackage.setClusterName(recovery);
        return group;
    }

    private static boolean check(String... primaryRecoveryPairs) throws Exception {
        // Arguments are taken in primary and recovery pairs, so ("a", "b", "c", "d") gives the
        // groups a to b and c to d. Integer division drops an odd trailing name.
        RecoveryGroup[] groups = new RecoveryGroup[primaryRecoveryPairs.length / 2];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = group(primaryRecoveryPairs[2 * i], primaryRecoveryPairs[2 * i + 1]);
        }
        return new ContinentalCluster().checkCCConfiguration(groups);
    }

    @Test
    public void checkCCConfigurationAllowsOneCommonRecoveryCluster() throws Exception {
        assertTrue(check("west", "east"));
        // Three groups, all recovered on east, share one recovery cluster.
        assertTrue(check("west", "east", "north", "east", "west", "east"));
        assertTrue(check("west", "east", "east", "west"));
        // West and north recover on east, and east recovers on west, so each side's recovery
        // cluster is the other's primary.
        assertTrue(check("west", "east", "north", "east", "east", "west"));

        assertFalse("recovers itself", check("west", "west"));
        assertFalse("three recovery clusters", check("a", "b", "c", "d", "e", "f"));
        assertFalse("two separate pairs", check("a", "b", "c", "d"));
        assertFalse("two primaries each side", check("a", "b", "c", "b", "b", "a", "d", "a"));
        // A chain from a to b and from b to c is refused, because b is both a recovery cluster and
        // a primary recovered on a third cluster.
        assertFalse("the recovery cluster recovered elsewhere", check("a", "b", "b", "c"));
    }
}
