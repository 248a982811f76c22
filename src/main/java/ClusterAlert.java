/*
 * Alert form of ClusterAction: it tags itself CLUSTER_ALERT, parses the block introduced by that
 * keyword, and applies its timeout condition with recoveryEnabled set to false.
 */
import com.hp.cmomc.CMConnection;

import java.io.IOException;
import java.io.LineNumberReader;

/** Class for alert notification */
class ClusterAlert extends ClusterAction {

    public ClusterAlert() { type = "CLUSTER_ALERT"; }

    public boolean parseTemplate(LineNumberReader stream)
        throws IOException, SyntaxException {
        return(parseTemplateHelper(stream, "CLUSTER_ALERT"));
    }

    public void applyConfiguration(String domainName, String primaryName,
                      String ensResourceName, String containerId,
                      CMConnection[] repository) throws Exception {
        DRCmdDebug.log("ClusterAlert.applyConfiguration: starting");
        // Passing false here, rather than ClusterAlarm's true, is what sets recoveryEnabled on the
        // condition row for alerts.
        super.applyConfigurationHelper(domainName, primaryName, 
                                       ensResourceName, containerId,
                                       false, repository);
        DRCmdDebug.log("ClusterAlert.applyConfiguration: exiting");
    }
}
