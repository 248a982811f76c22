/*
 * Rewrites a continental cluster configuration so that the primary and recovery roles swap. The
 * swap covers either every recovery group whose primary package is on a named cluster (iscFlag) or
 * one named recovery group (isgFlag). switchRole first checks or parses the template through
 * asciiFile. updateConfig then runs updateRecoveryGroups, updateClusters and updateClusterEvents
 * in that order, and the model is written to tempConfigFile. convertFileName must be called
 * afterwards to move that file to its final name. The update steps pass results through the
 * cluster-name fields, so each step depends on the fields the step before it has set.
 */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

class RoleSwitch {

  /**
   * Only this exact argument makes switchRole call checkTemplate; any other value calls
   * parseTemplate.
   */
  final static String APPLY_OPTION = "apply";

  /**
   * Holds the parsed configuration model that the update methods change in place and that
   * generateFile writes out.
   */
  protected ContclAscii asciiFile;        
  /**
   * Starts as the cluster name given to the constructor; with isgFlag, updateRecoveryGroups
   * replaces it with the chosen group's old recovery cluster.
   */
  protected String currentPrimaryClusterName;  // current primary cluster name
  /**
   * Set by updateClusters to the cluster that fails both role tests, and read by
   * updateClusterEvents; it stays null if no cluster falls into that branch.
   */
  protected String currentRecoveryClusterName; // current recovery cluster name
  /**
   * Set by updateRecoveryGroups to the old primary cluster of the last swapped group; it stays
   * null when no group matched.
   */
  protected String newRecoveryClusterName;    // new recovery cluster name
  protected String targetRecoveryGroupName;   // recovery group name
  /**
   * Switch by cluster: every group whose primary package is on currentPrimaryClusterName is
   * swapped, and that name must be a participating cluster.
   */
  protected boolean iscFlag;
  /**
   * Switch by group: only targetRecoveryGroupName is swapped, and that group must exist.
   */
  protected boolean isgFlag;

  protected final String ccDir = "/etc/cmconcl/instances/";
  /**
   * switchRole writes here and convertFileName moves the file away, so switchRole has to succeed
   * before convertFileName is called.
   */
  protected final String tempConfigFile = ccDir + "tempContclConfig";

  //***********************************************************************
  // public RoleSwitch(ContclAscii asciiFile, boolean iscFlag, boolean isgFlag,
  //                   String clusterName, String recoveryGroupName)
  //***********************************************************************
  public RoleSwitch(ContclAscii asciiFile, boolean iscFlag, boolean isgFlag,
                     String clusterName, String recoveryGroupName) {

    DRCmdDebug.log("RoleSwitch.RoleSwitch: starting");

    this.asciiFile = asciiFile;
    // The cluster name is only checked against the cluster list when iscFlag is set.
    currentPrimaryClusterName = clusterName;
    targetRecoveryGroupName = recoveryGroupName;

    this.iscFlag = iscFlag;
    this.isgFlag = isgFlag;

    DRCmdDebug.log("RoleSwitch.RoleSwitch: exiting");
  }

  //***********************************************************************
  // public void switchRole(String applyOption)
  //***********************************************************************
  public void switchRole(String applyOption) throws Exception {

    DRCmdDebug.log("RoleSwitch.switchRole: starting");

    System.out.println("Checking the original configuration file.");
    // applyOption must not be null, because equals is called on it.
    if (applyOption.equals(APPLY_OPTION)) {
      asciiFile.checkTemplate();
    }
    else {
      asciiFile.parseTemplate();
    }

    // Any failure while updating or writing is rethrown as a plain Exception that carries only the
    // original message plus a note that the file was not updated.
    try {

      System.out.println("Updating the configuration file.");

      // If a step throws, the in-memory model may already be partly changed, but generateFile is
      // not reached.
      updateConfig();
 
      asciiFile.generateFile(tempConfigFile);
    }
    catch(Exception e) {

      throw new Exception(e.getMessage() +
                          " (Configuration file not updated.)");

    }

    DRCmdDebug.log("RoleSwitch.switchRole: exiting");

  }

  //***********************************************************************
  // protected void updateConfig()
  //***********************************************************************
  protected void updateConfig() throws Exception {

    DRCmdDebug.log("RoleSwitch.updateConfig: starting");

    ContinentalCluster contcl = asciiFile.getContcl();

    if(contcl == null) {
      throw new SyntaxException("Missing continental cluster specification");
    }

    SGCluster[] clusterList = contcl.getClusterList();

    if(clusterList == null) {
      throw new SyntaxException("Missing participating cluster specification");
    }

    // Three or more participating clusters are refused here, before any part of the model has been
    // changed.
    if(clusterList.length > 2) {
      throw new SyntaxException("Command cmswitchconcl is not supported in multiple primary cluster configuration.");
    }

    RecoveryGroup[] recoveryGroupList = contcl.getRecoveryGroupList();

    if(recoveryGroupList == null) {
      throw new SyntaxException("Missing recovery group specification");
    }

    // The order matters: this call sets newRecoveryClusterName (and, with isgFlag,
    // currentPrimaryClusterName) for updateClusters. updateClusters then sets
    // currentRecoveryClusterName, which updateClusterEvents needs.
    updateRecoveryGroups(recoveryGroupList);

    updateClusters(clusterList);

    updateClusterEvents(contcl);

    DRCmdDebug.log("RoleSwitch.updateConfig: exiting");

  }

  //***********************************************************************
  // protected void updateClusters(SGCluster[] clusterList)
  //***********************************************************************
  protected void updateClusters(SGCluster[] clusterList) throws Exception {

    DRCmdDebug.log("RoleSwitch.updateClusters: starting");

    int j;
    boolean clusterFound = false;

    // With iscFlag, a name that matches no participating cluster throws before any cluster is
    // changed.
    if(iscFlag) {
      for(j = 0; j < clusterList.length; j++) {
        if(currentPrimaryClusterName.equals(clusterList[j].getName())) {

          clusterFound = true;
  
          break;
        }
      }

      if(!clusterFound) {
        throw new Exception("Invalid cluster name \"" + 
                            currentPrimaryClusterName + "\"");
      }
    }

    for(j = 0; j < clusterList.length; j++) {

      String clusterName = clusterList[j].getName();

      // The cluster that keeps the monitor role gets default settings where they are missing: a
      // package named ccmonpkg and a polling interval of 60. Settings that already exist are left
      // untouched.
      if((iscFlag && (clusterName.equals(currentPrimaryClusterName))) ||
         (isgFlag && (clusterName.equals(newRecoveryClusterName)))) {

        if(clusterList[j].getContclPkg() == null) {

          ContclPkg contclPkg = new ContclPkg(clusterList[j]);

          contclPkg.setName("ccmonpkg");

          clusterList[j].setContclPkg(contclPkg);
        }

        if(clusterList[j].getPollingInterval() == null) {

          PollingInterval pollingInterval = new PollingInterval();

          pollingInterval.setValue(60);

          clusterList[j].setPollingInterval(pollingInterval);
        }
      }
      else {

        // updateConfig allows at most two clusters, so this is the one other cluster.
        currentRecoveryClusterName = clusterName;

        // Only a switch by cluster removes ccmonpkg and the polling interval from the other
        // cluster; with isgFlag alone they are kept.
        if(iscFlag) {
          if(clusterList[j].getContclPkg() != null) {

            clusterList[j].setContclPkg(null);
          }

          if(clusterList[j].getPollingInterval() != null) {

            clusterList[j].setPollingInterval(null);
          }
        }

      }
    }

    DRCmdDebug.log("RoleSwitch.updateClusters: exiting");

  }

  //***********************************************************************
  // protected void updateRecoveryGroups(RecoveryGroup[] recoveryGroupList)
  //***********************************************************************
  protected void updateRecoveryGroups(RecoveryGroup[] recoveryGroupList)
         throws Exception {

    DRCmdDebug.log("RoleSwitch.updateRecoveryGroups: starting");

    int j;

    // A named group is looked up before any group is touched, so a bad name changes nothing.
    if(isgFlag) {

      boolean recoveryGroupFound = false;

      for(j = 0; j < recoveryGroupList.length; j++) {

        String recoveryGroupName = recoveryGroupList[j].getName();

        if(targetRecoveryGroupName.equals(recoveryGroupName)) {
          recoveryGroupFound = true;

          break;
        }
      }

      if(!recoveryGroupFound) {
        throw new SyntaxException("Invalid Recovery Group Name " + 
                                  "\"" + targetRecoveryGroupName + "\"");
      }
    }

    // Example with iscFlag and cluster A: a group with primary A/pkgP and recovery B/pkgR becomes
    // primary B/pkgR and recovery A/pkgP, and newRecoveryClusterName becomes A.
    for(j = 0; j < recoveryGroupList.length; j++) {

      // Every group must have a primary package, because it is dereferenced before the match test.
      SGPrimaryPackage primaryPackage = recoveryGroupList[j].
                                         getPrimaryPackage(); 
      String primaryPackageCluster = primaryPackage.getClusterName();
      String recoveryGroupName = recoveryGroupList[j].getName(); 

      if((iscFlag && (primaryPackageCluster.equals(currentPrimaryClusterName))) ||
         (isgFlag && (recoveryGroupName.equals(targetRecoveryGroupName)))) {

        // Groups with a data sender package are refused; matching groups earlier in the list have
        // already been swapped in memory when this throws.
        if(recoveryGroupList[j].getDataSenderPackage() != null) {
          throw new SyntaxException("Failed to switch the role.  " +
                                "A configuration with a data sender package" +
                                " defined is not supported with the" +
                                " cmswitchconcl command.");
        }

        SGRecoveryPackage recoveryPackage = recoveryGroupList[j].
                                             getRecoveryPackage();
        // All old names are read before any setter runs, so each side of the swap still sees the
        // other side's original values.
        String recoveryPackageCluster = recoveryPackage.getClusterName();
        String recoveryPackageName = recoveryPackage.getPackageName();
        String primaryPackageName = primaryPackage.getPackageName();

        primaryPackage.setClusterName(recoveryPackageCluster); 
        primaryPackage.setPackageName(recoveryPackageName); 

        recoveryPackage.setClusterName(primaryPackageCluster); 
        recoveryPackage.setPackageName(primaryPackageName); 

        newRecoveryClusterName = primaryPackageCluster;

        // With a group switch, the group's old recovery cluster becomes the primary that later
        // steps work from.
        if(isgFlag) {
          currentPrimaryClusterName = recoveryPackageCluster;
        }

        SGDataReceiverPackage dataReceiverPackage =
                            recoveryGroupList[j].getDataReceiverPackage();

        // An existing data receiver package is moved to the group's old primary cluster; a package
        // already there is left unchanged.
        if(dataReceiverPackage != null) {
          String receiverClusterName = 
                 dataReceiverPackage.getClusterName();

          if(!receiverClusterName.equals(primaryPackageCluster)) {

            dataReceiverPackage.setClusterName(primaryPackageCluster);
          }
        }
      }
    }

    DRCmdDebug.log("RoleSwitch.updateRecoveryGroups: exiting");

  }

  //***********************************************************************
  // protected void updateClusterEvents(ContinentalCluster contcl)
  //***********************************************************************
  protected void updateClusterEvents(ContinentalCluster contcl) 
         throws Exception {

    DRCmdDebug.log("RoleSwitch.updateClusterEvents: starting");

    ClusterEvent[] clusterEventList = contcl.getClusterEventList();

    if(clusterEventList == null) {
      throw new SyntaxException("Missing cluster event specification");
    }

    ClusterEvent clusterEvent = null;

    // For each event type, an existing event is looked up under the key "monitored cluster/event
    // type" for currentRecoveryClusterName; for example, cluster B and type t are looked for as
    // "B/t".
    for(int j = 0; j < ContclObject.CLUSTER_EVENT_TYPES.length; j++) {

      String wantedEventName = currentRecoveryClusterName + "/" + 
                          ContclObject.CLUSTER_EVENT_TYPES[j];
      boolean eventFound = false;

      for(int i = 0; i < clusterEventList.length; i++) {

        String monitoredCluster = clusterEventList[i].getMonitoredClusterName();
        String event = clusterEventList[i].getMonitoredEvent();
        String eventName = monitoredCluster + "/" + event;

        if(eventName.equals(wantedEventName)) {

          eventFound = true;

          break;
        }
      }

      // Only missing events are added. With iscFlag the new event monitors
      // currentRecoveryClusterName from currentPrimaryClusterName; otherwise it monitors
      // currentPrimaryClusterName from newRecoveryClusterName.
      if(!eventFound) {

        if(iscFlag) {

          clusterEvent = buildDefaultClusterEvent(currentRecoveryClusterName, 
                              ContclObject.CLUSTER_EVENT_TYPES[j], 
                              currentPrimaryClusterName); 
        }
        else {

          clusterEvent = buildDefaultClusterEvent(currentPrimaryClusterName, 
                              ContclObject.CLUSTER_EVENT_TYPES[j],
                              newRecoveryClusterName);
        }

        contcl.addClusterEvent(clusterEvent);

      }
    }

    // A switch by cluster also drops every event whose monitored cluster is
    // currentPrimaryClusterName.
    if(iscFlag) {

      clusterEventList = contcl.getClusterEventList();
      int index = 0;

      // After a removal the list is fetched again and the same index is checked again, so the loop
      // always works on the list as it is after that removal.
      while(index < clusterEventList.length) {

        String monitoredCluster = clusterEventList[index].getMonitoredClusterName();

        if(currentPrimaryClusterName.equals(monitoredCluster)) {

          contcl.removeClusterEvent(index);
          clusterEventList = contcl.getClusterEventList();
        }
        else {

          index++;
        }
      }
    }

    DRCmdDebug.log("RoleSwitch.updateClusterEvents: exiting");

  }

  //***********************************************************************
  // protected ClusterEvent buildDefaultClusterEvent(String monitoredClusterName,
  //                                                 String event,
  //                                                 String localClusterName)
  //***********************************************************************
  protected ClusterEvent buildDefaultClusterEvent(String monitoredClusterName,
                                                  String event,
                                                  String localClusterName)
          throws Exception {

    DRCmdDebug.log("RoleSwitch.buildDefaultClusterEvent: starting");

    DRCmdDebug.log("RoleSwitch.buildDefaultClusterEvent: monitoredClusterName=" +
                   monitoredClusterName);
    DRCmdDebug.log("RoleSwitch.buildDefaultClusterEvent: event=" + event);
    DRCmdDebug.log("RoleSwitch.buildDefaultClusterEvent: monitoringClusterName=" + 
                   localClusterName);

    // Every built event gets one alert; the unreachable and down types also get an alarm. Both use
    // the notification type at SYSLOG_TYPE_INDEX, no delay and an empty user name. The message is
    // a prefix plus the upper-cased event, so event "x" gives "CC alert: X".
    String alertPrefixStr = "CC alert: ";
    String alarmPrefixStr = "CC alarm: ";
    String notificationType = ContclObject.NOTIFICATION_TYPES[ContclObject.SYSLOG_TYPE_INDEX];
    int delayTime = 0;
    String userName = "";

    ClusterEvent clusterEvent = new ClusterEvent();

    clusterEvent.setMonitoredClusterName(monitoredClusterName);
    clusterEvent.setMonitoredEvent(event);

    MonitoringCluster monitoringCluster = new MonitoringCluster();

    // The cluster that raises the notifications is localClusterName, and the cluster it watches is
    // monitoredClusterName.
    monitoringCluster.setName(localClusterName);

    clusterEvent.setMonitoringCluster(monitoringCluster);

    ClusterAlert clusterAlert = new ClusterAlert();

    clusterAlert.setDelayedTime(delayTime);

    Notification notification = new Notification();

    notification.setNotification(notificationType,
                                 userName, 
                                 alertPrefixStr + event.toUpperCase());
    clusterAlert.addNotification(notification);
    clusterEvent.addClusterAction(clusterAlert);

    if(event.equals(ContclObject.CLUSTER_EVENT_TYPES[ContclObject.UNREACHABLE_INDEX]) || 
       event.equals(ContclObject.CLUSTER_EVENT_TYPES[ContclObject.DOWN_INDEX])) {
      
      ClusterAlarm clusterAlarm = new ClusterAlarm();

      clusterAlarm.setDelayedTime(delayTime);

      Notification alarmNotification = new Notification();

      alarmNotification.setNotification(notificationType,
                                    userName, 
                                    alarmPrefixStr + event.toUpperCase());
      clusterAlarm.addNotification(alarmNotification);
      clusterEvent.addClusterAction(clusterAlarm);

    }

    DRCmdDebug.log("RoleSwitch.buildDefaultClusterEvent: exiting");

    return clusterEvent;

  }

  /**
   * Copies the source into toFileName in chunks of up to 1024 characters, then deletes the source.
   * A missing source throws before the target is opened. Both streams are closed even when copying
   * fails, and the source is only deleted after the copy succeeds.
   */
  private void moveFile(String fromFileName, String toFileName) throws Exception {
    FileReader r;
    FileWriter w;
    int  len;
    char buf[] = new char[1024];

    r = new FileReader(fromFileName);
    w = null;
    try {
      w = new FileWriter(toFileName);
      while ((len = r.read(buf, 0, 1024)) > 0) {
        w.write(buf, 0, len);
      }
    } finally {
      r.close();
      if (w != null) w.close();
    }

    (new File(fromFileName)).delete();
  }

  //***********************************************************************
  // public void convertFileName(String contclFileName, 
  //                             String newContclFileName)
  //***********************************************************************
  public void convertFileName(String contclFileName, 
                              String newContclFileName) throws Exception {

    // Relies on switchRole having already written tempConfigFile.
    DRCmdDebug.log("RoleSwitch.convertFileName: starting");

    DRCmdDebug.log("RoleSwitch.convertFileName: contclFileName=" + contclFileName);
    DRCmdDebug.log("RoleSwitch.convertFileName: newContclFileName=" + newContclFileName);

    String newFileName;

    // without a new file name, keep the original file as <name>.old
    if (newContclFileName != null) {
      newFileName = newContclFileName;
    }
    else {
      // Renaming the original to <name>.old first frees the name for the new file; if the rename
      // fails, nothing is written.
      File file = new File(contclFileName);
      String oldFileName = contclFileName + ".old";

      newFileName = contclFileName;
      if(!file.renameTo(new File(oldFileName))) {
        throw new Exception("Failed to rename the original configuration file.");
      }
    }

    moveFile(tempConfigFile, newFileName);

    // The command and its arguments go to exec as an array, so no shell is involved. "--" ends the
    // options, so a file name that starts with '-' is not read as an option. Mode 644 gives the
    // owner read and write access and everyone else read access.
    Process p = Runtime.getRuntime().exec(
                  new String[] {"chmod", "644", "--", newFileName});

    // waitFor blocks until chmod exits; a non-zero exit status fails the call even though the new
    // file is already in place.
    if (p.waitFor() != 0) {
      throw new Exception("Failed to change file permission for " +
                          newFileName);
    }

    System.out.println("Completed the generation of configuration file \"" + 
                       newFileName + "\".");

    DRCmdDebug.log("RoleSwitch.convertFileName: exiting");

  }

}
