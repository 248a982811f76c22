/*
 * Creates, reads, checks, applies and regenerates a continental cluster configuration text file,
 * keeping the parsed configuration in a single ContinentalCluster owned by each instance.
 * printTemplate writes a blank template to the path given at construction; that template is built
 * from fixed help blocks and placeholder entries. parseTemplate reads the same path back into the
 * ContinentalCluster. sematicCheck and applyTemplate pass that model on to its own check and apply
 * steps, and generateFile writes the model's contents under the same help blocks to a different
 * file. The ContinentalCluster starts freshly constructed, so checking, applying and generating
 * see only what parseTemplate has put into it, and checkTemplate runs parsing and checking in that
 * order.
 */
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;

/***
**** Class ContclAscii
**** Used for processing ascii file
***/
class ContclAscii {


   /**
    * Opening banner, written first by both printTemplate and generateFile. Each of its lines
    * starts with '#', the same marker RECOVERY_GROUP_DEFAULT uses to switch off optional entries.
    * Unlike the section blocks it has no trailing empty entry, so the first section's border row
    * follows it directly.
    */
   public static final String[] HEADER_COMMENT = {
"###############################################################################",
"####                                                                       ####",
"####               CONTINENTAL CLUSTER CONFIGURATION FILE                  ####" , 
"####                                                                       ####" , 
"####                                                                       ####" ,
"####     This file contains ContinentalClusters configuration data.        ####",
"####     The file is divided into three sections, as follows:              ####",
"####                                                                       ####",
"####       1. Cluster Information                                          ####",
"####       2. Recovery Groups                                              ####",
"####       3. Events, Alerts, Alarms, and Notifications                    ####",
"####                                                                       ####",
"####     For complete details about how to set the parameters in           ####",
"####     this file, consult the cmqueryconcl(1m) manpage or your manual.   ####",
"####                                                                       ####",
	};

   /**
    * Help text for section 1, written ahead of the cluster entries by both output paths. The
    * closing empty string is handed to the writer helpers like any other entry. The limits stated
    * in the text, such as the 40-character name and the 30-second to 5-minute interval range, are
    * guidance for the file's reader and are not checked in this class.
    */
   public static final String [] CLUSTER_INFO_COMMENT = {
"###############################################################################",
"####                                                                       ####",
"####     Section 1.  Cluster Information                                   ####",
"####                                                                       ####",
"####     This section contains the name of the continental cluster         ####",
"####     followed by the names of member clusters and all their nodes.     ####",
"####     The continental cluster name can be any string you choose, up     ####",
"####     to 40 characters in length.  Each member cluster name must be     ####",
"####     the same as it appears in the MC/ServiceGuard cluster config-     ####",
"####     uration ASCII file for that cluster.  In addition to the cluster  ####",
"####     name, include a domain name for the nodes in the cluster.  Node   ####",
"####     names must be the same as those that appear in the cluster        ####",
"####     configuration ASCII file. A minimum of two member cluster         ####",
"####     needs to be specified.  You may configure one cluster to serve    ####",
"####     as recovery cluster for one or more other clusters.               ####",
"####                                                                       ####",
"####     In the space below, enter the continental cluster name,           ####",
"####     then enter a cluster name for each member cluster, followed       ####",
"####     by the names of all the nodes in that cluster.  Following         ####",
"####     the node names, enter the name of a monitor package               ####",
"####     that will run the continental cluster monitoring software         ####",
"####     on that cluster.  It is strongly recommended that you use the     ####",
"####     same name for the monitoring package on all clusters;             ####",
"####     \"ccmonpkg\" is suggested.  Monitoring of the recovery cluster      ####",
"####     by the primary cluster is optional. If you do not wish to         ####",
"####     monitor the recovery cluster, you must delete or comment out the  ####",
"####     MONITOR_PACKAGE_NAME and MONITOR_INTERVAL lines that follow the   ####",
"####     name of the primary cluster.                                      ####",
"####                                                                       ####",
"####     After the monitor package name, enter a monitor interval,         ####",
"####     specifying a number of minutes and/or seconds. The default is 60  ####",
"####     seconds, the minimum is 30 seconds, and the maximum is 5 minutes. ####",
"####                                                                       ####",
"####     Example:                                                          ####",
"####                                                                       ####",
"####     CONTINENTAL_CLUSTER_NAME       ccluster1                          ####",
"####                                                                       ####",
"####     CLUSTER_NAME                   westcoast                          ####",
"####            CLUSTER_DOMAIN          westnet.myco.com                   ####",
"####            NODE_NAME               system1                            ####",
"####            NODE_NAME               system2                            ####",
"####            MONITOR_PACKAGE_NAME    ccmonpkg                           ####",
"####            MONITOR_INTERVAL        1 MINUTE 30 SECONDS                ####",
"####                                                                       ####",
"####     CLUSTER_NAME                   eastcoast                          ####",
"####            CLUSTER_DOMAIN          eastnet.myco.com                   ####",
"####            NODE_NAME               system3                            ####",
"####            NODE_NAME               system4                            ####",
"####            MONITOR_PACKAGE_NAME    ccmonpkg                           ####",
"####            MONITOR_INTERVAL        1 MINUTE 30 SECONDS                ####",
"####                                                                       ####",
""
};

   /**
    * Section 1 placeholders, written only by printTemplate. There is one name line plus two member
    * cluster blocks, matching the help text's minimum of two clusters. Each block has two empty
    * NODE_NAME slots, and its monitor package and 60-second interval are already filled in.
    * Keyword lines with no value are the places a user completes before parseTemplate reads the
    * file back.
    */
   public static final String [] CLUSTER_INFO_DEFAULT = {
"CONTINENTAL_CLUSTER_NAME        ccluster1",
"",
"CLUSTER_NAME",
"        CLUSTER_DOMAIN",
"        NODE_NAME",
"        NODE_NAME",
"        MONITOR_PACKAGE_NAME    ccmonpkg",
"        MONITOR_INTERVAL        60 SECONDS",
"",
"CLUSTER_NAME",
"        CLUSTER_DOMAIN",
"        NODE_NAME",
"        NODE_NAME",
"        MONITOR_PACKAGE_NAME    ccmonpkg",
"        MONITOR_INTERVAL        60 SECONDS",
""
	};

   /**
    * Help text for section 2, placed before the recovery group entries: the skeleton in
    * printTemplate, or each RecoveryGroup's own output in generateFile. The limit of 29 groups
    * stated in the text is not enforced here.
    */
   public static final String [] RECOVERY_GROUP_COMMENT = {
"###############################################################################",
"####                                                                       ####",
"####     Section 2.  Recovery Groups                                       ####",
"####                                                                       ####",
"####     This section defines recovery groups--sets of ServiceGuard        ####",
"####     packages that are ready to recover applications in case of        ####",
"####     cluster failure.  Recovery groups allow one cluster in the        ####",
"####     continental cluster configuration to back up another member       ####",
"####     cluster's packages. You create a separate recovery group          ####",
"####     for each ServiceGuard package that will be started on the         ####",
"####     recovery cluster when the cmrecovercl(1m) command is issued.      ####",
"####                                                                       ####",
"####     A recovery group consists of a primary package running on         ####",
"####     one cluster, a recovery package that is ready to run on a         ####",
"####     different cluster. In some cases, a data receiver package runs    ####",
"####     on the same cluster as the recovery package, and in some cases,   ####",
"####     a data sender package runs on the same cluster as the primary     ####",
"####     package.                                                          ####",
"####                                                                       ####",
"####     During normal operation, the primary package is running an        ####",
"####     application program on the primary cluster, and the recovery      ####",
"####     package, which is configured to run the same application, is      ####",
"####     idle on the recovery cluster.  If the primary package performs    ####",
"####     disk I/O, the data that is written to disk is replicated          ####",
"####     and made available for possible use on the recovery cluster.      ####",
"####     For some data replication techniques, this involves the use of    ####",
"####     a data receiver package running on the recovery cluster.          ####",
"####     In the event of a major failure on the primary cluster, the       ####",
"####     user issues the cmrecovercl(1m) command to halt any data          ####",
"####     receiver packages and start up all the recovery packages          ####",
"####     that exist on the recovery cluster.                               ####",
"####                                                                       ####",
"####     Enter the name of each package recovery group together with       ####",
"####     the fully qualified names of the primary and recovery             ####",
"####     packages.  If appropriate, enter the fully qualified name         ####",
"####     of a data receiver package.  Note that the data receiver          ####",
"####     package must be on the same cluster as the recovery package.      ####",
"####                                                                       ####",
"####     The primary package name includes the primary cluster name        ####",
"####     followed by a slash (\"/\") followed by the package name on         ####",
"####     the primary cluster.  The recovery package name includes          ####",
"####     the recovery cluster name, followed by a slash (\"/\")              ####",
"####     followed by the package name on the recovery cluster.             ####",
"####     The data receiver package name includes the recovery cluster      ####",
"####     name, followed by a slash (\"/\") followed by the name of           ####",
"####     the data receiver package on the recovery cluster.                ####",
"####                                                                       ####",
"####     Up to 29 recovery groups can be entered.                          ####",
"####                                                                       ####",
"####     Example:                                                          ####",
"####                                                                       ####",
"####     RECOVERY_GROUP_NAME             nfsgroup                          ####",
"####            PRIMARY_PACKAGE          westcoast/nfspkg                  ####",
"####            DATA_SENDER_PACKAGE      westcoast/nfssenderpkg            ####",
"####            RECOVERY_PACKAGE         eastcoast/nfsbackuppkg            ####",
"####            DATA_RECEIVER_PACKAGE    eastcoast/nfsreplicapkg           ####",
"####                                                                       ####",
"####     RECOVERY_GROUP_NAME             hpgroup                           ####",
"####            PRIMARY_PACKAGE          westcoast/hppkg                   ####",
"####            DATA_SENDER_PACKAGE      westcoast/hpsenderpkg             ####",
"####            RECOVERY_PACKAGE         eastcoast/hpbackuppkg             ####",
"####            DATA_RECEIVER_PACKAGE    eastcoast/hpreplicapkg            ####",
"####                                                                       ####",
	""	};

   /**
    * A single recovery group skeleton for printTemplate. The data sender and data receiver lines
    * start with '#', matching the help text's description of those packages as optional, so a user
    * removes the '#' only when the group uses them.
    */
   public static final String [] RECOVERY_GROUP_DEFAULT = {
"RECOVERY_GROUP_NAME",
"        PRIMARY_PACKAGE",
"#        DATA_SENDER_PACKAGE",
"        RECOVERY_PACKAGE",
"#        DATA_RECEIVER_PACKAGE",
	""
	};

   /**
    * Help text for section 3, covering cluster events, alerts, alarms and the notification forms.
    * generateFile writes it immediately before the ClusterEvent entries. The 170-character message
    * limit and the level values appear only as text in this class.
    */
   public static final String [] MONITORING_DEF_COMMENT = {
"###############################################################################",
"####                                                                       ####",
"####     Section 3.  Monitoring Definitions                                ####",
"####                                                                       ####",
"####     This section of the file contains monitoring definitions.         ####",
"####     Well planned monitoring definitions will help in making the       ####",
"####     decision whether or not to issue the cmrecovercl(1m) command.     ####",
"####     Each monitoring definition specifies a cluster event along with   ####",
"####     the messages that should be sent to system administrators         ####",
"####     or other IT staff. All messages are appended to the default log   ####",
"####     /var/adm/cmconcl/eventlog as well as to the destination you       ####",
"####     specify below.                                                    ####",
"####                                                                       ####",
"####     A cluster event takes place when a monitor that is located on     ####",
"####     one cluster detects a significant change in the condition         ####",
"####     of another cluster. The monitored cluster conditions are:         ####",
"####                                                                       ####",
"####  UNREACHABLE    - the cluster is unreachable. This will               ####",
"####                   occur when the communication link to the            ####",
"####                   cluster has gone down, as in a WAN failure,         ####",
"####                   or when the all nodes in the cluster have           ####",
"####                   failed.                                             ####",
"####                                                                       ####",
"####         DOWN    - the cluster is down but nodes are responding.       ####",
"####                   This will occur when the cluster is halted,         ####",
"####                   but some or all of the member nodes are booted      ####",
"####                   and communicating with the monitoring cluster.      ####",
"####                                                                       ####",
"####         UP      - the cluster is up.                                  ####",
"####                                                                       ####",
"####         ERROR   - there is a mismatch of cluster versions or          ####",
"####                   a security error.                                   ####",
"####                                                                       ####",
"####     A change from one of these conditions to another one is a         ####",
"####     cluster event. You can define alert or alarm states based on the  ####",
"####     length of time since the cluster event was observed. Some events  ####",
"####     are noteworthy at the time they occur, and some are noteworthy    ####",
"####     when they persist over time.  Setting the elapsed time to zero    ####",
"####     results in a message being sent as soon as the event takes place. ####",
"####     Setting the elaspsed time to 5 minutes results in a message       ####",
"####     being sent when the condition has persisted for 5 minutes.        ####",
"####                                                                       ####",
"####     An alert is intended as informational only. Alerts may be sent    ####",
"####     for any type of cluster condition. For an alert, a notification   ####",
"####     is sent to a system administrator or other destination.  Alerts   ####",
"####     are not intended to indicate the need for recovery.  The          ####",
"####     cmrecovercl(1m) command is disabled.                              ####",
"####                                                                       ####",
"####     An alarm is an indication that a condition exists that may        ####",
"####     require recovery.  For an alarm, a notification is sent, and      ####",
"####     in addition, the cmrecovercl(1m) command is enabled for immediate ####",
"####     execution, allowing the administrator to carry out cluster        ####",
"####     recovery.  An alarm can only be defined for an UNREACHABLE or     ####",
"####     DOWN condition in the monitored cluster.                          ####",
"####                                                                       ####",
"####     A notification defines a message that is appended to the          ####",
"####     log file /var/adm/cmconcl/eventlog and sent to other              ####",
"####     specified destinations, including email addresses, SNMP traps,    ####",
"####     the system console, or the syslog file. The message string in     ####",
"####     a notification can be no more than 170 characters. Enter          ####",
"####     notifications in one of the following forms:                      ####",
"####                                                                       ####",
"####         NOTIFICATION CONSOLE                                          ####",
"####             <message>                                                 ####",
"####                    Message written to the console.                    ####",
"####                                                                       ####",
"####         NOTIFICATION EMAIL   <address>                                ####",
"####             <message>                                                 ####",
"####                    Message emailed to a fully                         ####",
"####                    qualified email address.                           ####",
"####                                                                       ####",
"####         NOTIFICATION OPC   <level>                                    ####",
"####             <message>                                                 ####",
"####                    The <message> is sent to                           ####",
"####                    OpenView IT/Operations).                           ####",
"####                    The value of <level> may be 8 (normal),            ####",
"####                    16 (warning), 64 (minor), 128 (major),             ####",
"####                    32 (critical).                                     ####",
"####                                                                       ####",
"####         NOTIFICATION SNMP  <level>                                    ####",
"####             <message>                                                 ####",
"####                    The <message> is sent as an SNMP trap.             ####",
"####                    The value of <level> may be 1 (normal),            ####",
"####                    2 (warning), 3 (minor), 4 (major),                 ####",
"####                    5 (critical).                                      ####",
"####                                                                       ####",
"####         NOTIFICATION SYSLOG                                           ####",
"####             <message>                                                 ####",
"####                    A notice of the event is appended to the           ####",
"####                    syslog file.                                       ####",
"####                                                                       ####",
"####         NOTIFICATION TCP   <nodename>:<portnumber>                    ####",
"####             <message>                                                 ####",
"####                    Message is sent to a TCP port on the               ####",
"####                    specified node.                                    ####",
"####                                                                       ####",
"####         NOTIFICATION TEXTLOG  <pathname>                              ####",
"####             <message>                                                 ####",
"####                    A notice of the event is written to a user-        ####",
"####                    specified log file.  <pathname> must be a full     ####",
"####                    path for the user-specified file.                  ####",
"####                                                                       ####",
"####         NOTIFICATION UDP   <nodename>:<portnumber>                    ####",
"####             <message>                                                 ####",
"####                    Message is sent to a UDP port on the               ####",
"####                    specified node.                                    ####",
"####                                                                       ####",
"####     For the cluster event, enter a cluster name followed by           ####",
"####     a slash (\"/\") and a cluster condition (UP, DOWN, UNREACHABLE,     ####",
"####     ERROR) that may be detected by a monitor program.                 ####",
"####                                                                       ####",
"####     Each cluster event must be paired with a monitoring cluster.      ####",
"####     Include the name of the cluster on which the monitoring           ####",
"####     will take place.  Events can be monitored from either the         ####",
"####     primary cluster or the recovery cluster.                          ####",
"####                                                                       ####",
"####     Alerts, alarms, and notifications have the following syntax.      ####",
"####                                                                       ####",
"####      CLUSTER_ALERT  <min> MINUTES <sec> SECONDS                       ####",
"####                         Delay before the software issues              ####",
"####                         an alert notification about the               ####",
"####                         cluster event.                                ####",
"####                                                                       ####",
"####      CLUSTER_ALARM   <min> MINUTES <sec> SECONDS                      ####",
"####                         Delay before the software issues              ####",
"####                         an alarm notification about the               ####",
"####                         cluster event and enables the cmrecovercl(1m) ####",
"####                         command for immediate execution.              ####",
"####                                                                       ####",
"####      NOTIFICATION    <type>                                           ####",
"####          <message>                                                    ####",
"####                         A string value which is sent from the         ####",
"####                         monitoring cluster for a given event          ####",
"####                         to a specified destination. The <message>,    ####",
"####                         which can be no more than 170 characters,     ####",
"####                         is also appended to the                       ####",
"####                         /var/adm/cmconcl/eventlog                     ####",
"####                         file on the monitoring node in the cluster    ####",
"####                         where the event was detected.                 ####",
"####                                                                       ####",
"####      Example:                                                         ####",
"####                                                                       ####",
"####     CLUSTER_EVENT  westcoast/UNREACHABLE                              ####",
"####        MONITORING_CLUSTER       eastcoast                             ####",
"####        CLUSTER_ALERT   5 MINUTES                                      ####",
"####            NOTIFICATION    EMAIL   admin@primary.site                 ####",
"####          \"westcoast status unknown for 5 min. Call secondary site.\"   ####",
"####            NOTIFICATION    EMAIL   admin@secondary.site               ####",
"####          \"Call primary admin. (555) 555-6666.\"                        ####",
"####                                                                       ####",
"####        CLUSTER_ALERT   10 MINUTES                                     ####",
"####            NOTIFICATION    EMAIL   admin@primary.site                 ####",
"####          \"westcoast status unknown for 10 min. Call secondary site.\"  ####",
"####            NOTIFICATION    EMAIL   admin@secondary.site               ####",
"####                \"Call primary admin. (555) 555-6666.\"                  ####",
"####            NOTIFICATION    CONSOLE                                    ####",
"####                \"Cluster ALERT:  westcoast not responding.\"            ####",
"####                                                                       ####",
"####        CLUSTER_ALARM   15 MINUTES                                     ####",
"####            NOTIFICATION    EMAIL   admin@primary.site                 ####",
"####          \"westcoast status unknown for 15 min. Takeover advised.\"     ####",
"####            NOTIFICATION    EMAIL   admin@secondary.site               ####",
"####          \"westcoast still not responding.  Use cmrecovercl command.\"  ####",
"####            NOTIFICATION    CONSOLE                                    ####",
"####  \"Cluster ALARM: Issue cmrecovercl command to take over \"westcoast.\"  ####",
"####                                                                       ####",
"####     CLUSTER_EVENT                   westcoast/UP                      ####",
"####        MONITORING_CLUSTER       eastcoast                             ####",
"####            CLUSTER_ALERT   0 MINUTES                                  ####",
"####                    NOTIFICATION    EMAIL   admin@secondary.site       ####",
"####                    \"Cluster  westcoast is up.\"                        ####",
"####                                                                       ####",
"####     CLUSTER_EVENT                   westcoast/DOWN                    ####",
"####        MONITORING_CLUSTER       eastcoast                             ####",
"####            CLUSTER_ALERT   0 MINUTES                                  ####",
"####                    NOTIFICATION    EMAIL   admin@secondary.site       ####",
"####             \"Cluster westcoast is down.\"                              ####",
"####                                                                       ####",
"####     CLUSTER_EVENT                   westcoast/ERROR                   ####",
"####        MONITORING_CLUSTER       eastcoast                             ####",
"####            CLUSTER_ALERT   0 MINUTES                                  ####",
"####                    NOTIFICATION    EMAIL   admin@secondary.site       ####",
"####             \"Error in monitoring cluster westcoast.\"                  ####",
"####                                                                       ####",
	""	};

   /**
    * Event skeletons for printTemplate, one per condition named in the help text. UNREACHABLE and
    * DOWN each get two alert slots and one alarm slot, since the text allows alarms only for those
    * two conditions; UP and ERROR get a single alert. <cluster_name> is literal text for the user
    * to replace with a member cluster name.
    */
   public static final String [] MONITORING_DEF_DEFAULT = {
"CLUSTER_EVENT   <cluster_name>/UNREACHABLE",
"        MONITORING_CLUSTER",
"        CLUSTER_ALERT",
"                NOTIFICATION",
"                NOTIFICATION",
"        CLUSTER_ALERT",
"                NOTIFICATION",
"                NOTIFICATION",
"        CLUSTER_ALARM",
"                NOTIFICATION",
"                NOTIFICATION",
"",
"CLUSTER_EVENT   <cluster_name>/DOWN",
"        MONITORING_CLUSTER",
"        CLUSTER_ALERT",
"                NOTIFICATION",
"                NOTIFICATION",
"        CLUSTER_ALERT",
"                NOTIFICATION",
"                NOTIFICATION",
"        CLUSTER_ALARM",
"                NOTIFICATION",
"                NOTIFICATION",
"",
"CLUSTER_EVENT   <cluster_name>/UP",
"        MONITORING_CLUSTER",
"        CLUSTER_ALERT",
"                NOTIFICATION",
"",
"CLUSTER_EVENT   <cluster_name>/ERROR",
"        MONITORING_CLUSTER",
"        CLUSTER_ALERT",
"                NOTIFICATION",
""};

   /**
    * Path of the ASCII file, fixed at construction: printTemplate writes to it and parseTemplate
    * reads from it. generateFile takes its own path, so it can write elsewhere without overwriting
    * this one.
    */
   private String name;
   /**
    * The single configuration model this instance works on. It is created empty in the constructor
    * and filled by parseTemplate, then read by the check, apply, generate and getter methods.
    */
   private ContinentalCluster  contcl;

   /**
    * Stores the path and creates the model but opens no file. Nothing is read or written until a
    * template method runs, so a missing or unreadable file is only reported at that point.
    */
   public ContclAscii ( String name) {
      this.name = name;
      // Each instance gets its own model, so two ContclAscii objects never share parsed state.
      this.contcl = new ContinentalCluster();
   }


   /**
    * Writes the blank template: the banner, then for each of the three sections its help text
    * followed by its placeholders, in file order. An existing file at name is replaced, because
    * FileOutputStream opens it without append.
    */
   public void  printTemplate() throws Exception {
     FileOutputStream fos = new FileOutputStream(name);
     // PrintWriter write methods never throw IOException; a failed write only sets the writer's
     // error flag. Opening the FileOutputStream is therefore the step here that raises I/O
     // exceptions.
     PrintWriter out = new PrintWriter (fos);
      // The order matters: each help block must precede the placeholders it explains, and the
      // sections follow the 1, 2, 3 numbering announced in the banner.
      Helper.out (out, HEADER_COMMENT);
      Helper.out (out, CLUSTER_INFO_COMMENT);
      Helper.out (out, CLUSTER_INFO_DEFAULT);
      Helper.out (out, RECOVERY_GROUP_COMMENT);
      // Written once, so the template offers exactly one recovery group skeleton.
      Helper.out (out, RECOVERY_GROUP_DEFAULT);
      Helper.out (out, MONITORING_DEF_COMMENT);
      Helper.out (out, MONITORING_DEF_DEFAULT);
      // Closing the PrintWriter flushes its buffer and closes the FileOutputStream beneath it;
      // without this step, the tail of the template could remain unwritten.
      out.close();
   }

   /**
    * Fills contcl from the file at name. Two outcomes count as success: contcl.parseTemplate
    * returns true, or it ends by throwing DoneException, which is caught here as normal
    * completion. Every outcome, including the return from that catch, passes through the finally
    * block that closes the reader.
    */
   public void  parseTemplate() throws IOException, SyntaxException {
      boolean succ;
      FileReader    reader = new FileReader(name);
      // LineNumberReader counts line terminators as the parser consumes input, which lets the
      // error below report where reading stopped.
      LineNumberReader in =  new LineNumberReader(reader);
   
      try {
         // a false result means the continental cluster name was missing
         succ = contcl.parseTemplate (in);
         if (succ == false) {
            throw new SyntaxException ("Expected CONTINENTAL_CLUSTER_NAME at line " + in.getLineNumber());
         }
      }
      catch (DoneException  e) {
	 // Debug only: the dump of the parsed model is enclosed by begin and end log lines so it can
	 // be found in the log.
	 if (DRCmdDebug.isDebug()) {
	   DRCmdDebug.log("ContclAscii.parseTemplate: dump begin");
           contcl.dump();
	   DRCmdDebug.log("ContclAscii.parseTemplate: dump end");
	 }
	 // Returning inside the catch still runs the finally block, so the reader is closed on this
	 // path as well.
	 return;
      }
      catch (EOFException e) {
         // Reaching end of file before the parser signals completion is reported as a
         // SyntaxException, replacing the low-level EOFException with advice about missing
         // sections.
         throw new SyntaxException ("Unexpected end of file reached. Check if all of " +
		"the required sections are specified");
      }
      finally {
         // Closing the LineNumberReader also closes the FileReader it wraps, so one close releases
         // the file.
         in.close();
      }
   }

   // semanticCheck only
   public void  sematicCheck() throws Exception {

      // Wraps contcl.sematicCheck in log lines. The exit line is logged only when the check
      // returns normally; any exception skips it and reaches the caller unchanged.
      DRCmdDebug.log("ContclAsii.sematicCheck: starting");
      contcl.sematicCheck();

      DRCmdDebug.log("ContclAsii.sematicCheck: exitting");
   }
   
   // sematicCheck after parse
   public void  checkTemplate() throws Exception {
      // Parsing must come first because the check works on the model that parseTemplate fills. If
      // parsing throws, the check never runs.
      parseTemplate();
      sematicCheck();
   }

   public void applyTemplate() throws Exception {

      // Nothing here re-parses or re-checks, so the model is applied in whatever state earlier
      // calls left it. The exit line is logged only if applyConfiguration returns normally.
      DRCmdDebug.log("ContclAsii.applyTemplate: starting");

      contcl.applyConfiguration();      
      DRCmdDebug.log("ContclAsii.applyTemplate: exiting");
   }

   /**
    * Returns the live model rather than a copy, so changes made by the caller show up in later
    * sematicCheck, applyTemplate and generateFile calls.
    */
   public ContinentalCluster getContcl() {
     return (contcl);
   }

   /**
    * Writes the current model as a complete configuration file at filename. It reuses the help
    * blocks from printTemplate but replaces the placeholders with the model's own entries: the
    * cluster section through contcl.write, then each recovery group, then each cluster event. Both
    * lists must be present in contcl, otherwise the method stops with a SyntaxException.
    */
   public void generateFile(String filename) throws Exception {
     
     DRCmdDebug.log("ContclAscii.generateFile: starting");
     // FileWriter replaces any existing file at filename. It is opened before the try, so the
     // finally block only ever closes a writer that was actually created.
     FileWriter writer = new FileWriter(filename);
     try {
       Helper.write(writer, HEADER_COMMENT);
     
       Helper.write(writer, CLUSTER_INFO_COMMENT);
       // The model writes its own cluster name and member clusters here, taking the place of
       // CLUSTER_INFO_DEFAULT.
       contcl.write(writer);
     
       Helper.write(writer, RECOVERY_GROUP_COMMENT);
       // The array comes from the model as it stands, and its length sets how many groups are
       // written.
       RecoveryGroup [] recoverygroup = contcl.getRecoveryGroupList();
       // A null list ends generation here. The banner and section 1 are already written, and the
       // finally block closes the file with that partial content still in it.
       if (recoverygroup == null) {
         throw new SyntaxException("No Recovery Group List in Continental Cluster");
       }
       // Groups are written in array order. An empty array writes none, leaving section 2 with
       // only its help text.
       for (int i=0; i<recoverygroup.length; i++) {
         recoverygroup[i].write(writer);
       }
     
       Helper.write(writer, MONITORING_DEF_COMMENT);
       // The same rule as for recovery groups: null stops the method once sections 1 and 2 are in
       // the file, while an empty array leaves section 3 with its help text only.
       ClusterEvent [] clusterevent = contcl.getClusterEventList();
       if (clusterevent == null) {
         throw new SyntaxException("ContclAscii.generateFile: clusterEventList is null");
       }
       // Events are written in array order, each by its own write method, after the section 3 help
       // block.
       for (int i=0; i<clusterevent.length; i++) {
         clusterevent[i].write(writer);
       }
     } finally {
       // Closing flushes the buffered text to the file, also when a step above throws.
       writer.close();
     }
     // Logged only on success; an exception from any earlier step leaves the method before this
     // line.
     DRCmdDebug.log("ContclAscii.generateFile: exiting");
     return;
     
   }
}
