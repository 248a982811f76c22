/*
 * Models one CLUSTER_EVENT block: a monitored cluster and status given as ClusterName/Status, the
 * monitoring cluster section after it, and one or more CLUSTER_ALERT or CLUSTER_ALARM actions.
 * parseTemplate fills these in that order. sematicCheck must run next so monitoredClusterID is
 * looked up from the repositories before applyConfiguration uses it in its queries.
 * applyConfiguration finds or creates a single DRClusterStatusWatchRequest between the monitoring
 * and monitored clusters and passes its id to every action as the container for their timeout
 * conditions. write reproduces the block text with the event uppercased.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

/** Class for event information */
class ClusterEvent extends ContclObject {
    protected String            monitoredClusterName;
    /**
     * Set only by sematicCheck; applyConfiguration embeds it in its queries and inserts.
     */
    protected String            monitoredClusterID;
    protected String            monitoredEvent;
    protected int               lineNumber;
    protected MonitoringCluster monitoringCluster;
    /**
     * Holds ClusterAlert and ClusterAlarm objects in template order; null until the first action
     * is added.
     */
    protected ClusterAction     clusterActionList[];

    public void dump() {
        int             i;
        DRCmdDebug.log("ClusterEvent.dump: " +
                         "cluster/event=" + monitoredClusterName + "/" +
                         monitoredEvent);
        monitoringCluster.dump();
        for (i = 0; i < clusterActionList.length; ++i) {
            clusterActionList[i].dump();
        }
    }

    public String getMonitoringClusterName() {
        return(monitoringCluster.getName());
    }

    public String getMonitoredClusterName() { return(monitoredClusterName); }

    public ClusterAction[] getClusterActionList() {
        return(clusterActionList);
    }

    /**
     * Returns false if the next line is not CLUSTER_EVENT; otherwise it consumes the event line,
     * the monitoring cluster section and every following alert or alarm, stopping at the first
     * line that is neither.
     */
    public boolean parseTemplate(LineNumberReader stream) 
        throws IOException, SyntaxException {
        String          value;
        int             i;

        DRCmdDebug.log("ClusterEvent.parseTemplate: starting");
        value = Helper.parseLine(stream, "CLUSTER_EVENT");
        if (value == null) { return(false); }
        // Splits at the first slash, so c1/up gives cluster c1 and event up, while c1/up/x leaves
        // up/x as the event, which the type check below rejects unless it is listed.
        i = value.indexOf('/');
        if (i == -1) {
            throw(new SyntaxException("Expected / at line " + 
                                      stream.getLineNumber()));
        }
        // A slash at either end, as in /up or c1/, would leave the cluster name or the event
        // empty.
        if ((i == 0) || (i == (value.length() - 1))) {
            throw(new SyntaxException("Expected a value with format" +
                                      " \"ClusterName/Status\" at line " +
                                      stream.getLineNumber()));
        }
        monitoredClusterName = value.substring(0, i);
        if (monitoredClusterName.length() > MAX_CLUSTER_NAME_LEN) {
            throw(new SyntaxException("\"" + monitoredClusterName +
                                      "\" is longer than " + 
                                      MAX_CLUSTER_NAME_LEN + " characters" +
                                      " at line " + stream.getLineNumber()));
        }                   
        // Lowercased so the template may use any case; write uppercases it again.
        monitoredEvent = value.substring(i + 1).toLowerCase();
        lineNumber = stream.getLineNumber();

        //
        // Only the event types in CLUSTER_EVENT_TYPES are allowed
        //
        for (i = 0; i < CLUSTER_EVENT_TYPES.length; ++i) {
            if (monitoredEvent.equals(CLUSTER_EVENT_TYPES[i])) {
                break;
            }
        }
        // The loop leaves i at the array length only when no entry matched.
        if (i >= CLUSTER_EVENT_TYPES.length) {
            throw(new SyntaxException("Invalid cluster event type \"" +
                                      monitoredEvent + "\" specified at line " +
                                      stream.getLineNumber()));
        }        

        // The monitoring cluster section is read directly after the event line and before the
        // first action.
        monitoringCluster = new MonitoringCluster();
        monitoringCluster.parseTemplate(stream);
        ClusterAlert  clusterAlert;
        ClusterAlarm  clusterAlarm;
        ClusterAction clusterAction;
        ClusterAction clusterActionListTemp[];
        boolean       parsed;
        i = 0;
        // Each pass tries CLUSTER_ALERT first, rewinds and tries CLUSTER_ALARM on the same line,
        // and ends at the first line matching neither; at least one action is required.
        while (true) {
            clusterAlert = new ClusterAlert();
            try {
                parsed = clusterAlert.parseTemplate(stream);
            }
            catch (DoneException ex) {
                // The alert is appended before rethrowing, so the list already includes it when
                // the caller handles the exception.
                clusterActionListTemp = new ClusterAction[i + 1];
                if (i > 0) {
                    System.arraycopy(clusterActionList, 0, 
                                     clusterActionListTemp, 0,
                                     clusterActionList.length);
                }
                clusterActionListTemp[i] = clusterAlert;
                clusterActionList = clusterActionListTemp;
                throw(ex);
            }

            if (parsed) {
                clusterAction = clusterAlert;
            }
            else {
                // Rewinds to the reader's latest mark so the alarm parser rereads the line the
                // alert parser declined.
                stream.reset();
                clusterAlarm = new ClusterAlarm();
                try {
                    parsed = clusterAlarm.parseTemplate(stream);
                }
                catch (DoneException ex) {
                    //
                    // CLUSTER_ALARM cannot be used with the up and error events
                    //
                    if (!monitoredEvent.equals(CLUSTER_EVENT_TYPES[UP_INDEX]) &&
                        !monitoredEvent.equals(CLUSTER_EVENT_TYPES[ERROR_INDEX])) {
                        // On this exception path too, up and error events reject the alarm; an
                        // allowed alarm is appended before rethrowing, as in the alert case.
                        clusterActionListTemp = new ClusterAction[i + 1];
                        if (i > 0) {
                            System.arraycopy(clusterActionList, 0,
                                             clusterActionListTemp, 0,
                                             clusterActionList.length);
                        }
                        clusterActionListTemp[i] = clusterAlarm;
                        clusterActionList = clusterActionListTemp;
                        throw(ex);
                    }
                    else {
                        throw(new SyntaxException
                                  ("CLUSTER_ALARM cannot be associated" +
                                   " with \"" + monitoredEvent +
                                   "\" monitored event at line " +
                                   stream.getLineNumber()));
                    }
                }

                // Neither keyword matched: an error if no action was collected, otherwise rewind
                // so the caller can reparse that line, and end the list.
                if (!parsed) {
                    if (i == 0) {
                        throw(new SyntaxException
                                  ("Expected CLUSTER_ALERT or CLUSTER_ALARM" +
                                   " at line " + stream.getLineNumber()));
                    }
                    else {
                        stream.reset();
                    }
                    break;
                }
                    
                //
                // CLUSTER_ALARM cannot be used with the up and error events
                //
                if (monitoredEvent.equals(CLUSTER_EVENT_TYPES[UP_INDEX]) ||
                    monitoredEvent.equals(CLUSTER_EVENT_TYPES[ERROR_INDEX])) {
                    throw(new SyntaxException
                              ("CLUSTER_ALARM cannot be associated" +
                               " with \"" + monitoredEvent +
                               "\" monitored event at line " +
                               stream.getLineNumber()));
                }
                clusterAction = clusterAlarm;
            }

            // Copy-grow append: the array is rebuilt one slot larger and the new action is placed
            // last.
            clusterActionListTemp = new ClusterAction[i + 1];
            if (i > 0) {
                System.arraycopy(clusterActionList, 0, 
                                 clusterActionListTemp, 0,
                                 clusterActionList.length);
            }
            clusterActionListTemp[i] = clusterAction;
            clusterActionList = clusterActionListTemp;
            ++i;
        }
        DRCmdDebug.log("CLUSTER_EVENT" + "=" + monitoredClusterName + 
                       "/" + monitoredEvent);
        DRCmdDebug.log("ClusterEvent.parseTemplate: exiting");
        return(true);
    }

    /**
     * Queries each repository in turn for an SGCluster with the monitored name and takes the id
     * from the first that returns exactly one row; zero or several rows in every repository end in
     * the SyntaxException. The monitoring cluster is then checked through its own sematicCheck.
     */
    public void sematicCheck(CMConnection[] repository)
        throws Exception {
        int             i;
        CMContext       ctx;
        CMInstanceTable instanceTable = null;

        ctx = new CMContext();
        for (i = 0; i < repository.length; ++i) {
            instanceTable = ctx.execSQL(repository[i],
                                        "select id from SGCluster where name = " +
                                        "\"" + monitoredClusterName + "\"");
            if (instanceTable.size() == 1) {
                monitoredClusterID = (String)(instanceTable.getInstance().
                                           get("id"));
                break;
            }
        }
        // i reaches the array length only when no repository gave a single match, which includes
        // an empty repository array.
        if (i >= repository.length) {
            throw(new SyntaxException
                     ("You have specified cluster \"" + monitoredClusterName +
                      "\" as a monitored cluster, " +
                      "but it has not been defined as either a primary or " +
                      "recovery cluster.  Only cluster defined in the CLUSTER_NAME section can be used"));
        }

        monitoringCluster.sematicCheck(repository);
    }

    /**
     * clusterList supplies the monitoring cluster's polling interval and primaryName becomes the
     * container of a newly created watch request; monitoredClusterID must already be set by
     * sematicCheck.
     */
    public void applyConfiguration(String domainName,
                       String primaryName, SGCluster clusterList[],
                       CMConnection[] repository) 
        throws Exception {
        int          i;
        CMContext    ctx = null;
        CMInstanceTable instanceTable = null;
        String          strQueryString;
        String          statusValue;
        int             pollingInterval = 0;
        String          strWatchRequestId;
        String          strContainmentId;
        int             matchCount;

        DRCmdDebug.log("ClusterEvent.applyConfiguration: starting");
        for (i = 0; i < clusterList.length; ++i) {
            // Matched by name; the interval found here is used only when a new watch request is
            // inserted.
            if (monitoringCluster.getName().equals(clusterList[i].getName())) {
                pollingInterval = clusterList[i].getPollingInterval().getValue();
                break;
            }
        }
        if (i >= clusterList.length) {
            throw(new SyntaxException
                     ("monitoringClusterName (" + 
                      monitoringCluster.getName() +
                      ") not found"));
        }
        
        ctx = new CMContext();
        matchCount = 0;
        // Every repository must report the same number of existing watch requests for this
        // monitoring/monitored pair, with the first setting the count: counts 1 and 1 pass, 1 and
        // 0 throw.
        for (i = 0; i < repository.length; ++i) {
            strQueryString = 
                "select id from DRClusterStatusWatchRequest where " +
                "watchingClusterId = \"" + monitoringCluster.getID() + "\" " +
                "and targetClusterId = \"" + monitoredClusterID + "\"";
            DRCmdDebug.log
                ("ClusterEvent.applyConfiguration: " + strQueryString);
            instanceTable = ctx.execSQL(repository[i], strQueryString);
            if (i == 0)      { matchCount = instanceTable.size(); }
            else if (matchCount != instanceTable.size()) {
                    throw(new Exception(
                        "DRClusterStatusWatchRequest differs between nodes"));
            }
        }

        // A count of 0 creates the request, 1 reuses the existing one, and anything higher is an
        // error.
        switch (matchCount) {
        case 0:
            // Escaped one level deeper because it is stored inside the quoted queryString value.
            statusValue = "select status from SGCluster where id = \\\"" +
                          monitoredClusterID + "\\\"";
            // Plain concatenation: primary cc, cluster c1 and event up give
            // DRClusterStatusWatchRequest:ccc1up.
            strWatchRequestId = "DRClusterStatusWatchRequest:" + primaryName
                     + monitoredClusterName + monitoredEvent;
            strQueryString = 
                "insert DRClusterStatusWatchRequest (id, dataVersion, " +
                "watchingClusterId, targetClusterId, queryString, " +
                "pollingInterval) values (" + "\"" + strWatchRequestId +
                "\", 0, \"" + monitoringCluster.getID() + "\", " + "\"" + 
                monitoredClusterID + "\", " + "\"" + statusValue + "\", " +
                pollingInterval + ")";
            DRCmdDebug.log("ClusterEvent.applyTemplate: " + strQueryString);
            Helper.addEntry(repository, strQueryString);
            
            //
            // Add the DRContinentalClusterWatchRequestContainment for the
            // DRClusterStatusWatchRequest
            //
            strContainmentId = 
                "DRContinentalClusterWatchRequestContainment:"+ primaryName +
                strWatchRequestId;
            // Ties the new watch request to primaryName as its container.
            strQueryString ="insert DRContinentalClusterWatchRequestContainment"
                + " (id, dataVersion, containerId, containeeId) values ("+ 
                "\"" + strContainmentId + "\", 0, \"" + primaryName +
                "\", \"" + strWatchRequestId + "\")";
            DRCmdDebug.log("ClusterEvent.applyTemplate: " + strQueryString);
            Helper.addEntry(repository, strQueryString);
            break;
            
        case 1:
            if (instanceTable == null) {
                throw(new Exception("instanceTable is null"));
            }
            // Reads the id from the table of the last repository queried, which holds the single
            // matching row because all counts agreed.
            strWatchRequestId = (String)(instanceTable.getInstance().get("id"));
            break;

        default:
            throw(new Exception(
                    "More than one identical entry in DRClusterStatusWatchRequest"));
        }
        
        // Each action gets monitoredClusterName as primaryName, monitoredEvent as ensResourceName
        // and the watch request id as containerId, so every timeout condition is contained by the
        // one shared watch request.
        for (i = 0; i < clusterActionList.length; ++i) {
            clusterActionList[i].applyConfiguration(domainName, 
                              monitoredClusterName, 
                              monitoredEvent, 
                              strWatchRequestId, repository);
        }
        DRCmdDebug.log("ClusterEvent.applyConfiguration: exiting");
    }

    protected void setMonitoredClusterName(String monitoredClusterName)
        throws SyntaxException {
        // Same length rule as parseTemplate, without recording a line number.
        if (monitoredClusterName.length() <=  MAX_CLUSTER_NAME_LEN) {
            this.monitoredClusterName = monitoredClusterName;
        }
        else {
            throw(new SyntaxException("\"" + monitoredClusterName +
                                      "\" is longer than " + MAX_CLUSTER_NAME_LEN +
                                      " characters"));
        }
    }

    public String getMonitoredEvent() { return(monitoredEvent); }

    public void setMonitoredEvent(String monitoredEvent)
        throws SyntaxException {
        //
        // Only the event types in CLUSTER_EVENT_TYPES are allowed
        //
        int i;
        // Unlike parseTemplate, the value is not lowercased first, so it must match a
        // CLUSTER_EVENT_TYPES entry exactly.
        for (i = 0; i < CLUSTER_EVENT_TYPES.length; ++i) {
            if (monitoredEvent.equals(CLUSTER_EVENT_TYPES[i])) {
                break;
            }
        }

        if (i < CLUSTER_EVENT_TYPES.length) {
            this.monitoredEvent = monitoredEvent;
        }
        else {
            throw(new SyntaxException("Invalid cluster event type \"" +
                                      monitoredEvent + "\""));
        }
    }

    public MonitoringCluster getMonitoringCluster() { return(monitoringCluster); }

    public void setMonitoringCluster
        (MonitoringCluster monitoringCluster) {
        this.monitoringCluster = monitoringCluster;
    }

    /**
     * Starts the list when it is still null and appends at the end, keeping order.
     */
    public void addClusterAction(ClusterAction clusterAction) {
        int             i;
        ClusterAction   clusterActionListTemp[];

        DRCmdDebug.log("ClusterEvent.addClusterAction: starting");
        if (clusterActionList == null) { i = 0; }
        else { i = clusterActionList.length; }
        clusterActionListTemp = new ClusterAction[i + 1];
        if (i > 0) {
            System.arraycopy(clusterActionList, 0, 
                             clusterActionListTemp, 0, i);
        }
        clusterActionListTemp[i] = clusterAction;
        clusterActionList = clusterActionListTemp;
        DRCmdDebug.log("ClusterEvent.addClusterAction: exiting");
    }

    public void write(Writer stream) throws IOException, SyntaxException {
        int             i;
        DRCmdDebug.log("ClusterEvent.write: starting");
        // The event is written uppercased, reversing the lowercasing done on parse.
        stream.write("CLUSTER_EVENT                  " + 
                     monitoredClusterName +
                     "/" + monitoredEvent.toUpperCase() + "\n");
        monitoringCluster.write(stream);
        for (i = 0; i < clusterActionList.length; ++i) {
            clusterActionList[i].write(stream);
        }
        // The trailing blank line separates this block from the next one written.
        stream.write("\n");
        DRCmdDebug.log("ClusterEvent.write: exiting");
    }
}
