/*
 * Holds one timed cluster action, made of a delay in seconds and the notifications that follow it
 * in the template, and is shared by the alert and alarm subclasses. parseTemplateHelper reads the
 * keyword line and then the notification blocks after it, and write emits the same layout back.
 * applyConfigurationHelper turns the action into repository inserts: a timeout condition, then a
 * containment placing it under a given container. It then hands the new condition id to each
 * notification. type is set by the subclass constructor and is folded into both the written line
 * and the condition id, so it must be set before write or applyConfigurationHelper.
 */
import com.hp.cmomc.CMConnection;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

/** Base class for alarm/alert notifications */
abstract class ClusterAction extends ContclObject {
    protected int       delayedTime;
    protected int       lineNumber;
    protected String    type;
    /**
     * Grown one slot at a time by parseTemplateHelper and addNotification and null until the first
     * notification is added; dump, write and applyConfigurationHelper iterate it directly, so they
     * need at least one notification present.
     */
    protected Notification[] notificationList;

    public void dump() {
        int i;
        DRCmdDebug.log("ClusterAction.dump: delayedTime=" + delayedTime);
        for (i = 0; i < notificationList.length; ++i) {
            notificationList[i].dump();
        }
    }

    public int getDelayedTime() { return(delayedTime); }

    public int getLineNumber() { return(lineNumber); }

    public String getType() { return(type); }

    /**
     * Returns false when Helper.parseLine finds no keyword line; otherwise it parses the delay and
     * then loops reading Notification blocks until one does not parse, requiring at least one
     * notification after the keyword.
     */
    public boolean parseTemplateHelper(LineNumberReader stream, String keyword)
        throws IOException, SyntaxException {
        String          value;
        int             i;

        DRCmdDebug.log("ClusterAction.parseTemplateHelper: starting");
        value = Helper.parseLine(stream, keyword);
        if (value == null) { return(false); }
        
        try {
            delayedTime = Helper.parseTime(value);
        }
        catch (SyntaxException ex) {
            // Rethrown with the current line number appended so the message points at the template
            // line being read.
            throw(new SyntaxException(ex.getMessage() + " at line " +
                                      stream.getLineNumber()));
        }
        // Zero is accepted and only negative delays are rejected, the same rule setDelayedTime
        // applies.
        if (delayedTime < 0) {
            throw(new SyntaxException("The value following " + keyword +
                                      " should be bigger than or equal to 0" +
                                      " at line " + stream.getLineNumber()));
        }
        // Records the reader's line count right after the keyword line has been consumed.
        lineNumber = stream.getLineNumber();

        Notification notification;
        Notification  notificationListTemp[];
        i = 0;
        while (true) {
            notification = new Notification();
            try {
                if (notification.parseTemplate(stream) == false) {
                    // The first block must be a notification; failing here means the keyword was
                    // followed by none.
                    if (i == 0) {
                        throw(new SyntaxException(
                                "Expected NOTIFICATION" + " at line " +
                                stream.getLineNumber()));
                    }
                    else {
                        // reset rewinds the reader to its latest mark so the caller's next parser
                        // sees the non-notification line again.
                        stream.reset();
                    }
                    break;
                }    
            }
            catch (DoneException ex) {
                // DoneException is not in the throws clause, so it is unchecked; with no
                // notification yet it becomes a syntax error, otherwise it goes to the caller with
                // only the notifications completed before it in the list.
                if (i == 0) {
                    throw(new SyntaxException(
                                "Expected NOTIFICATION" + " at line " +
                                stream.getLineNumber()));
                }
                else {
                    throw(ex);
                }
            }
            
            // Copy-grow append: with two notifications held, a three-slot array receives both and
            // the new one lands at index 2.
            notificationListTemp = new Notification[i + 1];
            if (i > 0) {
                System.arraycopy(notificationList, 0, 
                                 notificationListTemp, 0,
                                 notificationList.length);
            }
            notificationListTemp[i] = notification;
            notificationList = notificationListTemp;
            ++i;
        }

        DRCmdDebug.log("ClusterAction.parseTemplateHelper: " + keyword +
                       "=" + delayedTime);

        DRCmdDebug.log("ClusterAction.parseTemplateHelper: exitting");
        return(true);
    }

    abstract void applyConfiguration(String domainName, 
                      String primaryName, String ensResourceName,
                      String containerId, CMConnection[] repository)
        throws Exception;
        
    /**
     * recoveryEnabled comes from the subclass and is stored on the condition row. The condition id
     * joins its parts with no separators: container W, primary c1, resource down, delay 300 and
     * type CLUSTER_ALARM give DRStatusTimeoutCondition:Wc1down300CLUSTER_ALARM.
     */
    public void applyConfigurationHelper(String domainName,
                       String primaryName, String ensResourceName,
                       String containerId, boolean recoveryEnabled,
                       CMConnection[] repository)
        throws Exception {
        String          conditionId;
        String          eventDescription;
        String          source;
        String          strQueryString;
        String          strContainmentId;
        int             i;

        DRCmdDebug.log("ClusterAction.applyConfiguration: starting");
        //
        // Add the DRStatusTimeoutCondition
        //
        conditionId = "DRStatusTimeoutCondition:" + containerId +
                      primaryName + ensResourceName + delayedTime + type;
        // The backslash-quote sequences put escaped quotes in the text because it is embedded
        // inside a quoted value of the outer insert.
        eventDescription = "Cluster \\\"" + primaryName +
                           "\\\" has status \\\"" + ensResourceName +
                           "\\\" for " + delayedTime + " sec";
        source = "/cluster/concl/" + domainName + "/clusters/" +
                 primaryName + "/status/" + ensResourceName;
        // Its quotes are escaped one level deeper than the outer statement's because the next
        // assignment reads this value into a quoted column before replacing the variable.
        strQueryString = "insert DRConditionMetEvent (source) values ("
                  + "\\\"" + conditionId + "\\\"" + ")";
        //
        // The insert string above becomes the notifyInsertString
        //
        strQueryString = "insert DRStatusTimeoutCondition (id, dataVersion,"
                  +" emsResourceName, eventDescription, notifyInsertString,"+
                  " recoveryEnabled, statusValue, timeout) values (" + "\"" +
                  conditionId + "\", 0, \"" + source + "\", " + "\"" +
                  eventDescription + "\", " + "\"" + strQueryString +
                  "\", " + recoveryEnabled + ", " + "\"" + ensResourceName +
                  "\", " + delayedTime + ")";
        DRCmdDebug.log("ClusterAction.applyTemplate: " + strQueryString);
        Helper.addEntry(repository, strQueryString);

        //
        // Add the DRWatchConditionContainment for the DRWatchCondition
        //
        strContainmentId = "DRWatchConditionContainment:"+
                           containerId + conditionId;
        // Links the new condition to containerId; the containment id is again plain concatenation
        // of containerId and conditionId.
        strQueryString ="insert DRWatchConditionContainment (id, dataVersion,"+
                        " containerId, containeeId) values ("+ "\"" +
                        strContainmentId + "\", 0, \"" + containerId +
                        "\", \"" + conditionId + "\")";
        DRCmdDebug.log("ClusterAction.applyTemplate: " + strQueryString);
        Helper.addEntry(repository, strQueryString);

        // Each notification gets the condition id as its parent, after both inserts above have
        // been issued.
        for (i = 0; i < notificationList.length; ++i) {
            notificationList[i].applyConfiguration(conditionId, repository);
        }

        DRCmdDebug.log("ClusterAction.applyConfiguration: exiting");
    }

    /**
     * A negative value leaves the current delay unchanged and throws; zero is allowed.
     */
    public void setDelayedTime(int delayedTime) throws SyntaxException {
        DRCmdDebug.log("ClusterAction.setDelayedTime: starting");
        if (delayedTime >= 0) {
            this.delayedTime = delayedTime;
        }
        else {
            throw(new SyntaxException("The delayed time should be bigger" +
                                      " than or equal to 0"));
        }
        DRCmdDebug.log("ClusterAction.setDelayedTime: exiting");
    }

    /**
     * Handles the first add while the list is still null, then grows the array by one and appends
     * at the end, keeping insertion order.
     */
    public void addNotification(Notification notification) throws Exception
    {
        int i;
        Notification notificationListTemp[];
        DRCmdDebug.log("ClusterAction.addNotification: starting");
        if (notificationList == null) { i = 0; }
        else { i = notificationList.length; }
        notificationListTemp = new Notification[i + 1];
        if (i > 0) {
            System.arraycopy(notificationList, 0, notificationListTemp, 0, i);
        }
        notificationListTemp[i] = notification;
        notificationList = notificationListTemp;
        DRCmdDebug.log("ClusterAction.addNotification: exiting");
    }

    /**
     * Writes one line with the type and Helper.formTime of the delay, indented eight spaces, then
     * lets each notification write its own lines.
     */
    public void write(Writer stream) throws IOException, SyntaxException {
        int i;
        DRCmdDebug.log("ClusterAction.write: starting");
        stream.write("        " + type + "          "
                     + Helper.formTime(delayedTime) + "\n");
        for (i = 0; i < notificationList.length; ++i) {
            notificationList[i].write(stream);
        }
        DRCmdDebug.log("ClusterAction.write: exiting");
    }
}
