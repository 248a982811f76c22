/*
 * Shared base for the objects parsed from a configuration template. It holds the keyword strings
 * that template lines must start with, the length and interval limits checked while parsing, and
 * the notification and cluster-event type tables with their index constants. Each subclass
 * implements parseTemplate to read its own lines from a LineNumberReader.
 */
import java.io.IOException;
import java.io.LineNumberReader;

abstract class ContclObject {

  protected static final String CONTINENTAL_CLUSTER_NAME = "CONTINENTAL_CLUSTER_NAME";

  protected static final String CLUSTER_NAME = "CLUSTER_NAME";
  protected static final String CLUSTER_DOMAIN = "CLUSTER_DOMAIN";
  protected static final String NODE_NAME = "NODE_NAME";

  /**
   * The constant names differ from the keywords they hold: CONTCL_PKG_NAME matches
   * "MONITOR_PACKAGE_NAME" and POLLING_INTERVAL matches "MONITOR_INTERVAL", so search template
   * text by the string value.
   */
  protected static final String CONTCL_PKG_NAME = "MONITOR_PACKAGE_NAME";
  protected static final String POLLING_INTERVAL ="MONITOR_INTERVAL";
  protected static final String RECOVERY_GROUP_NAME = "RECOVERY_GROUP_NAME";
  protected static final String PRIMARY_PACKAGE = "PRIMARY_PACKAGE";
  protected static final String DATA_SENDER_PACKAGE = "DATA_SENDER_PACKAGE";
  protected static final String RECOVERY_PACKAGE = "RECOVERY_PACKAGE";
  protected static final String DATA_RECEIVER_PACKAGE = "DATA_RECEIVER_PACKAGE";

  protected static final String CLUSTER_EVENT = "CLUSTER_EVENT";
  protected static final String MONITORING_CLUSTER = "MONITORING_CLUSTER";
  protected static final String CLUSTER_ALERT = "CLUSTER_ALERT";
  protected static final String CLUSTER_ALARM = "CLUSTER_ALARM";
  protected static final String NOTIFICATION = "NOTIFICATION";
  /**
   * Each index constant is a position in the array after it: 0 is "SYSLOG" and 7 is "CONSOLE", so
   * reordering the array silently changes what these constants select.
   */
  protected static final int SYSLOG_TYPE_INDEX = 0;
  protected static final int CONSOLE_TYPE_INDEX = 7;
  protected static final String NOTIFICATION_TYPES[] = {
    "SYSLOG",
    "EMAIL",
    "SNMP",
    "TCP",
    "UDP",
    "TEXTLOG",
    "OPC",
    "CONSOLE",
    "SG"
  };

  /**
   * These four indexes line up with CLUSTER_EVENT_TYPES, "unreachable" through "error".
   */
  protected static final int UNREACHABLE_INDEX = 0;
  protected static final int UP_INDEX = 1;
  protected static final int DOWN_INDEX = 2;
  protected static final int ERROR_INDEX = 3;
  protected static final String CLUSTER_EVENT_TYPES[] = {
    "unreachable",
    "up",
    "down",
    "error"
  };

  protected static final char SEPERATOR = '/';

  protected static final char DOUBLE_QUOTE = '"';

  /**
   * Limits are compared against the trimmed value returned by Helper.parseLine.
   */
  protected static final int MAX_CONTCL_NAME_LEN = 40;
  protected static final int MAX_CLUSTER_NAME_LEN = 40;
  protected static final int MAX_NODE_NAME_LEN = 256;
  protected static final int MAX_PKG_NAME_LEN = 40;
  protected static final int MIN_POLLING_INTERVAL = 30;
  protected static final int MAX_POLLING_INTERVAL = 300;
  protected static final int MAX_RECOVERY_GROUP = 74;
  protected static final int MAX_MESSAGE_LEN = 170; 

  /**
   * Eight spaces prefixed to each keyword line that the write methods emit.
   */
  protected static final String TAB = "        ";

  /**
   * ContclPkg's version returns false when the next line does not start with its keyword, and
   * throws SyntaxException when the value breaks a rule.
   */
  public abstract boolean parseTemplate(LineNumberReader in)
    throws IOException, SyntaxException;
}
