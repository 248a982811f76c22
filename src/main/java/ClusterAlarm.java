/*
 * Alarm form of ClusterAction: it tags itself CLUSTER_ALARM, parses the block introduced by that
 * keyword, and applies its timeout condition with recoveryEnabled set to true.
 */
import com.hp.cmomc.CMConnection;

import java.io.IOException;
import java.io.LineNumberReader;

/** Class for alarm notification */
class ClusterAlarm extends ClusterAction {

    public ClusterAlarm() { type = "CLUSTER_ALARM"; }

    public boolean parseTemplate(LineNumberReader stream)
        throws IOException, SyntaxException {
        return(parseTemplateHelper(stream, "CLUSTER_ALARM"));
    }

    public void applyConfiguration(String domainName, String primaryName,
                      String ensResourceName, String containerId,
                      CMConnection[] repository) throws Exception {
        DRCmdDebug.log("ClusterAlam.applyConfiguration: starting");
        // Passing true here, against ClusterAlert's false, is the only other difference between
        // the two apply paths.
        super.applyConfigurationHelper(domainName, primaryName, ensResourceName,
                                       containerId, true, repository);
        DRCmdDebug.log("ClusterAlam.applyConfiguration: exiting");
    }
}
