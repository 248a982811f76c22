/*
 * Holds one participating cluster: its name, optional domain, nodes, and optional ccmonpkg package
 * and polling interval. parseTemplate reads these from the text template, and write emits them
 * again in the same order. createConn connects through the first listed node, looks up the cluster
 * id and widens the connection to every node of the cluster. getConn and sematicCheck cache that
 * connection in conn, and dropConn releases it. id is only set by createConn, so
 * applyConfiguration needs a connection to have been made first.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMHostBasedAuthenProvider;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMScope;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

class SGCluster extends ContclObject {

  protected String name;
  /**
   * The template line at which CLUSTER_NAME was read, recorded by parseTemplate.
   */
  protected int lineNumber;
  /**
   * The cluster id from the management database; it is null until createConn succeeds.
   */
  protected String id;
  protected ClusterDomain clusterDomain;
  /**
   * Grows by one entry per parsed node and holds at least one node after a successful parse; dump,
   * write, createConn and the connection helpers all index into it.
   */
  protected SGNode[] nodeList;
  protected ContclPkg contclPkg;
  protected PollingInterval pollingInterval;

  /**
   * A connection scoped to all nodes of the cluster; it is created lazily and reused until
   * dropConn.
   */
  public CMConnection conn;
  /**
   * Holds one connection per nodeList entry, in the same order, and is built once by getConnList.
   */
  public CMConnection[] connList;

  //***********************************************************************
  // public void dump()
  //***********************************************************************
  public void dump() {
    DRCmdDebug.log("SGCluster.dump: name=" + name);
    if (clusterDomain == null)
        DRCmdDebug.log("SGCluster.dump: clusterDomain is null");
    else
        clusterDomain.dump();
    // nodeList must already be filled, so dump is only usable after parseTemplate.
    for(int j = 0; j < nodeList.length; j++) {
      nodeList[j].dump();
    }
    if (contclPkg != null) contclPkg.dump();
    if (pollingInterval != null) pollingInterval.dump();

  }

  //***********************************************************************
  // public ContclPkg getContclPkg()
  //***********************************************************************
  public ContclPkg getContclPkg() {

    return contclPkg;

  }

  //***********************************************************************
  // public PollingInterval getPollingInterval()
  //***********************************************************************
  public PollingInterval getPollingInterval() {

    return pollingInterval;

  }

  //***********************************************************************
  // public String getName() 
  //***********************************************************************
  public String getName() {

    return name;

  }

  //***********************************************************************
  // public String getID() 
  //***********************************************************************
  public String getID() {

    return id;

  }

  //***********************************************************************
  // public boolean parseTemplate(LineNumberReader asciiFile)
  //***********************************************************************
  public boolean parseTemplate(LineNumberReader asciiFile) 
                 throws IOException, SyntaxException {

     // A missing CLUSTER_NAME returns false with no other fields changed, which means no cluster
     // entry was read.
     name = Helper.parseLine(asciiFile, "CLUSTER_NAME");
     if (name == null) return false;

     if (name.length() > MAX_CLUSTER_NAME_LEN) {
       throw new SyntaxException("\"" + name + 
                                 "\" is longer than " + MAX_CLUSTER_NAME_LEN + 
                                 " characters at line " + 
                                 asciiFile.getLineNumber());
     }

     lineNumber = asciiFile.getLineNumber();

     clusterDomain = new ClusterDomain();
     // The domain is optional: on a miss, reset rewinds to the reader's last mark, so the node
     // parser reads the same lines again.
     if (!clusterDomain.parseTemplate(asciiFile)) {
         asciiFile.reset();
         clusterDomain = null;
     } 

     int i = 0;
     // Nodes are read until one fails to parse, and at least one is required. For example, with
     // nodes n1 and n2 the third attempt fails with i = 2.
     while (true) {
       SGNode node = new SGNode();

       if (!node.parseTemplate(asciiFile)) {
         if (i == 0) {
           throw new SyntaxException("Expected NODE_NAME at line " + asciiFile.getLineNumber());
         }
         asciiFile.reset();

         // parse ccmonpkg if it is configured
         contclPkg = new ContclPkg(this);
         // ccmonpkg and the polling interval are each optional; on a miss the field is cleared and
         // the reader rewound for the next parser.
         if (!contclPkg.parseTemplate(asciiFile)) {

           contclPkg = null;
           asciiFile.reset();

         } 

         // parse polling interval if it is configured
         pollingInterval = new PollingInterval();
         if (!pollingInterval.parseTemplate(asciiFile)) {

           pollingInterval = null;
           asciiFile.reset();

         } 

         DRCmdDebug.log("CLUSTER_NAME=" + name);
         return true;
       }
       else {
         // The array is rebuilt one slot larger and the old entries are copied, so nodeList holds
         // exactly i + 1 nodes after each addition.
         SGNode[] tmpNodeList = new SGNode[i + 1];

         if (i > 0) {
           System.arraycopy(nodeList, 0, tmpNodeList, 0, nodeList.length);
         }
         tmpNodeList[i] = node;
         nodeList = tmpNodeList;

         i++;
       }
     }
  }

  //***********************************************************************
  // protected CMConnection createConn()
  //***********************************************************************
  protected CMConnection createConn() throws Exception { 

    DRCmdDebug.log("SGCluster.creatConn: starting");

    // An empty nodeList is refused, because the connection is opened through nodeList[0].
    if (nodeList.length < 1) {
      throw new SyntaxException("Incorrect number of nodes specified for cluster " + name);
    }

    CMConnection clusterConn = null;

    try {

      // Establish a CMRM connection to one of the nodes.
      if (clusterDomain == null)
          clusterConn = new CMConnection(nodeList[0].name + DRCmd.PROBEPORT);
      else 
          clusterConn = new CMConnection(nodeList[0].name + clusterDomain.getName() + DRCmd.PROBEPORT);

      clusterConn.getAuthentication(new CMHostBasedAuthenProvider(), null);
      clusterConn.setScope(1);
    }
    catch(Exception e) {

      // Any partly opened connection is closed before the original exception is rethrown.
      System.out.println("Error reported from node \"" + 
                         nodeList[0].name + "\".");

      if (clusterConn != null) clusterConn.disconnect();
      throw e;
    }

    // Get the SGCluster id.

    CMContext session = new CMContext();
    CMInstanceTable table = session.execSQL(clusterConn, 
                                    "select id from SGCluster where " +
                                    "name = \"" + name + "\"");

    // Exactly one SGCluster row with this name must be visible from the first node; zero or
    // several rows close the connection and throw.
    if (table.size() == 1) {
      id = (String)table.getInstance().get("id");
    }
    else {
      clusterConn.disconnect();
      throw new SyntaxException("Node \"" + nodeList[0].name +
                                "\" is not configured in cluster " +
                                "\"" + name + "\"");
    }

    // Widen the scope to all the nodes of the cluster
    clusterConn.setScope(3);

    // Get the node names.
    table = session.execSQL(clusterConn,
                            "select CMNode.id as id, CMNode.name as name" +
                            " from CMNode,SGClusterNodeContainment" +
                            " where CMNode.id = SGClusterNodeContainment.containeeId" +
                            " and SGClusterNodeContainment.containerId = \"" + id + 
                            "\"");
    // The node names returned by the database, not those in the template, become the explicit
    // scope for later queries on this connection.
    if (table.size() < 1) {
      clusterConn.disconnect();
      throw new SyntaxException("No node is configured in cluster \"" + 
                                name + "\"");
    }

    CMScope scope = new CMScope(4);

    for (int i = 0; i < table.size(); i++) {
      String nodeName = (String)table.getInstanceAt(i).get("name");

      scope.addNodeName(nodeName);
    }
    clusterConn.setScope(scope);

    DRCmdDebug.log("SGCluster.creatConn: exiting");

    return clusterConn;

  }

  //***********************************************************************
  // public void sematicCheck()
  //***********************************************************************
  public void sematicCheck() throws Exception {

    DRCmdDebug.log("SGCluster.sematicCheck: starting");

    // The cached connection is reused or created, and it stays open after the check.
    if (conn == null) 
      conn = createConn();

    for (int i = 0; i < nodeList.length; i++) {
      nodeList[i].sematicCheck(conn);
    }

    // check if all the nodes are specified.
    CMContext session = new CMContext();
    CMInstanceTable table = session.execSQL(conn, 
                                            "select id from CMNode");

    // The CMNode rows seen through the cluster-wide scope must match the template's node count;
    // for example, a three-node cluster listed with two nodes is rejected. Only the counts are
    // compared here.
    if (table.size() != nodeList.length) {
        throw new SyntaxException("Not all the nodes are specified in cluster \"" +
                                  name + "\"");
    }

    if (contclPkg != null)
        contclPkg.sematicCheck(conn);

    DRCmdDebug.log("SGCluster.sematicCheck: exiting");

  }

  //***********************************************************************
  // public CMConnection getConn()
  //***********************************************************************
  public CMConnection getConn() throws Exception {

    if (conn == null)
      conn = createConn();

    return conn;
  }

  //***********************************************************************
  // public void dropConn()
  //***********************************************************************
  public void dropConn() throws Exception {

    // Clearing the field makes the next getConn or sematicCheck open a new connection.
    if (conn != null) {
      conn.disconnect();
      conn = null;
    }
  }

  //***********************************************************************
  // public CMConnection[] getConnList()
  //***********************************************************************
  public CMConnection[] getConnList() throws Exception {

    // Each node connects with the domain name, or with null when there is no domain.
    if (connList == null) {
      CMConnection[] list = new CMConnection[nodeList.length];

      for (int i = 0; i < nodeList.length; i++) {
        if (clusterDomain == null) 
            list[i] = nodeList[i].getConn(null);
        else 
            list[i] = nodeList[i].getConn(clusterDomain.getName());
      }
      // Kept only once every node is connected, so a failed call is tried again in full.
      connList = list;
    }
    return connList;
  }

  //***********************************************************************
  // public void applyConfiguration(String contclID, CMConnection[] allConns)
  //***********************************************************************
  public void applyConfiguration(String contclID, CMConnection[] allConns) 
         throws Exception {

    DRCmdDebug.log("SGCluster.applyConfiguration: starting");

    // The containment id is the type name, a colon, then contclID and id joined directly; for
    // example, "C1" and "7" give "DRContinentalClusterClusterContainment:C17".
    String containmentId = "DRContinentalClusterClusterContainment:" +
                 contclID + id;
    // The row links the cluster to the continental cluster, with dataVersion 0, both statuses set
    // to Unmonitored and the three time fields set to "0".
    String insert = "insert DRContinentalClusterClusterContainment" +
                     " (id, dataVersion, containerId, containeeId" +
                     ", clusterName, clusterStatus, lastKnownClusterStatus" +
                     ", timeClusterStatusLastSeen, timeClusterStatusFirstFound" +
                     ", timeClusterStatusExpires" +
                     ") values (\"" + containmentId + "\", 0, \"" + contclID + "\", \"" + 
                     id + "\", \"" + name + "\", " + 
                     "\"Unmonitored\", \"Unmonitored\", " + 
                     "\"0\", \"0\", \"0\")";

    DRCmdDebug.log("SGCluster.applyTemplate: " + insert);
    // The insert goes to Helper.addEntry together with every connection in allConns.
    Helper.addEntry(allConns, insert);

    // Each node gets the cluster id and the domain name, or an empty string when there is no
    // domain (getConnList passes null in that case).
    for(int i = 0; i < nodeList.length; i++) {
      if (clusterDomain == null) 
        nodeList[i].applyConfiguration(contclID, id, "", allConns);
      else
        nodeList[i].applyConfiguration(contclID, id, clusterDomain.getName(), allConns);
    }

    if (contclPkg != null) 
        contclPkg.applyConfiguration(id, allConns);

    DRCmdDebug.log("SGCluster.applyConfiguration: exiting");

  }

  //***********************************************************************
  // public void setName(String name)
  //***********************************************************************
  public void setName(String name) throws SyntaxException {
    // The same length limit as in parseTemplate applies; a name that is too long leaves the
    // current name unchanged.
    if (name.length() > MAX_CLUSTER_NAME_LEN) {
       throw new SyntaxException("\"" + name + 
                                 "\" is longer than " + MAX_CLUSTER_NAME_LEN + 
                                 " characters");
     }
    else {
      this.name = name;
    }
  }

  //***********************************************************************
  // public ClusterDomain getClusterDomain() 
  //***********************************************************************
  public ClusterDomain getClusterDomain() {

      return clusterDomain;
  }

  //***********************************************************************
  // public SGNode[] getNodeList()
  //***********************************************************************
  public SGNode[] getNodeList() {

    return nodeList;

  }

  //***********************************************************************
  // public void setContclPkg(ContclPkg contclPkg)
  //***********************************************************************
  public void setContclPkg(ContclPkg contclPkg) {

    this.contclPkg = contclPkg;

  }

  //***********************************************************************
  // public void setPollingInterval(PollingInterval pollingInterval) 
  //***********************************************************************
  public void setPollingInterval(PollingInterval pollingInterval) {

    this.pollingInterval = pollingInterval;

  }

  //***********************************************************************
  // public void write(Writer asciiFile) 
  //***********************************************************************
  public void write(Writer asciiFile) 
         throws IOException, SyntaxException {

    DRCmdDebug.log("SGCluster.write: starting");

    // The fields are written in the order parseTemplate reads them, so the output can be parsed
    // again; the entry ends with a blank line.
    asciiFile.write("CLUSTER_NAME                    " + 
                    name + "\n");

    if (clusterDomain != null) {
      clusterDomain.write(asciiFile);
    } 

    for(int i = 0; i < nodeList.length; i++) {
      nodeList[i].write(asciiFile);
    }

    if (contclPkg != null) contclPkg.write(asciiFile);
    if (pollingInterval != null) pollingInterval.write(asciiFile); 

    asciiFile.write("\n");

    DRCmdDebug.log("SGCluster.write: exiting");

  }

}
