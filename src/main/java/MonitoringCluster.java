import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

class MonitoringCluster extends ContclObject {

  protected String name;

  protected String id; // object id of a record of the SGCluster that
		       // corresponds to this MC.

  protected int lineNumber;

  public void dump() {

    DRCmdDebug.log("MonitoringCluster.dump: name=" + name);

  }

  public boolean parseTemplate(LineNumberReader in)
    throws IOException, SyntaxException {

    String tmp = Helper.parseLine(in, MONITORING_CLUSTER);
    // tmp should be a monitor cluster name (at least supposed to)

    if (tmp == null) {
      throw new SyntaxException("Expected " + MONITORING_CLUSTER +
               " at line " + in.getLineNumber());
    }

    if (tmp.length() > MAX_CLUSTER_NAME_LEN) {
      throw new SyntaxException("\"" +
        tmp + "\" is longer than " + MAX_CLUSTER_NAME_LEN +
        " characters at line " +
        in.getLineNumber());
    }

    name = tmp;

    lineNumber = in.getLineNumber();

    DRCmdDebug.log("MONITORING_CLUSTER=" + name);

    return true;
  }

  public void sematicCheck(CMConnection[] allConns) throws Exception {

    // The monitoring cluster name has to match one of the clusters
    // reachable through the given connections, i.e. it has to be one
    // of the PRIMARY or RECOVERY clusters.

    CMContext context = new CMContext();
    int i;

    for (i = 0; i < allConns.length; i++) {
      CMInstanceTable it =
        context.execSQL(allConns[i],
        "select id from SGCluster where name = " +
        "\"" + name + "\"");

      if(it.size() == 1) {
        id = (String)it.getInstance().get("id");
        break;
      }
    }

    if (i >= allConns.length) {
      throw new SyntaxException("You have specified cluster \"" + name +
        "\" as a monitoring cluster, but it has " +
        "not been defined as either a primary or recovery cluster.  " +
        "Only cluster defined in the " +
        CLUSTER_NAME + " section can be used.");
    }

    return;
  }

  public String getID() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) throws SyntaxException {

    if (name.length() > MAX_CLUSTER_NAME_LEN) {
      throw new SyntaxException("\"" + name + "\" exceeds " +
        MAX_CLUSTER_NAME_LEN + " characters");
    }

    this.name = name;

    return;

  }

  public void write(Writer out) throws IOException {

    DRCmdDebug.log("MonitoringCluster.write: starting"); 

    out.write(TAB + MONITORING_CLUSTER + "     " + name + "\n");

    DRCmdDebug.log("MonitoringCluster.write: exiting");

    return;
  }
}
