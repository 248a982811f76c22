/*
 * Models one monitor package named in a cluster section of the template. parseTemplate reads the
 * MONITOR_PACKAGE_NAME line, checks its length and registers the object in a class-wide list. That
 * list rejects a name repeated within the same cluster, and SGPackage.pkgUsedAs rejects a name
 * already used in another role. sematicCheck must run before applyConfiguration: it looks the name
 * up in SGNodePackage and stores the row's id. applyConfiguration then inserts a
 * DRSentryPackageConnection row linking the continental cluster id to that package id on every
 * connection.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

class ContclPkg extends ContclObject {
  /**
   * Shared by every instance and created on the first addPackage call; nothing in this class
   * removes entries, so it lives as long as the process.
   */
  private static Vector pkgs = null;

  protected String name;
  protected int lineNumber;

  /**
   * Set only by sematicCheck; applyConfiguration embeds it in the inserted row, so the check has
   * to run first.
   */
  protected String id; // object id of the ContclSGPkg with
                       // the name <name>.
  private SGCluster cluster;

  public ContclPkg(SGCluster cl) {
	cluster = cl;
  }

  public void dump() {

    DRCmdDebug.log("ContclPkg.dump: name=" + name);

  }

  public String getName() {
	return name;
  }

  public boolean parseTemplate(LineNumberReader in)
  throws IOException, SyntaxException {

    // Helper.in marks the reader before reading each line, so a caller that gets false can reset()
    // and hand the same line to another parser.
    String tmp = Helper.parseLine(in, CONTCL_PKG_NAME);
    // tmp should be the monitor package name now

    if (tmp == null) {
      return false;
    }

    if (tmp.length() > MAX_PKG_NAME_LEN) {
      throw new SyntaxException("\""+
        tmp + "\" is longer than " +
        MAX_PKG_NAME_LEN + " characters at line " +
        in.getLineNumber());
    }

    name = tmp;

    // LineNumberReader has already counted the line just read, so this is the line holding the
    // package name.
    lineNumber = in.getLineNumber();

    // Must follow the assignment to name, because addPackage reads it through getName, and the
    // cluster passed to the constructor must be non-null.
    addPackage(this, in);

    DRCmdDebug.log("MONITOR_PACKAGE_NAME=" + name);

    return true;
  }

  public void sematicCheck(CMConnection conn) throws Exception {

    // Check if the package name exists in the SG cluster data base.
    // If it does, then save the object id in the member variable id.


    DRCmdDebug.log("Contclpkg.sematiccheck: starting");

    CMContext context = new CMContext();

    String sql =
      "select * from SGNodePackage where name = " +
      "\"" + name + "\"";

    DRCmdDebug.log("Contclpkg.sematiccheck: " + sql);

    CMInstanceTable it = context.execSQL(conn, sql);

    // Zero rows and several rows both fall to the error branch; only an exact single match
    // supplies an id.
    if(it.size() == 1) {

      id = (String)it.getInstance().get("id");

    } else {

      DRCmdDebug.log("Contclpkg.sematiccheck: " +
	sql + " returns " + it.size() + "rows");
      DRCmdDebug.dumpInstanceTable(it);

	  // Get the cluster name.

	  sql =
		"select name from SGCluster";

	  // The cluster name is fetched only for the error message.
	  CMInstance instance = context.execSQL(conn, sql).getInstance();
	  String clusterName = (String)instance.get("name");

	  throw new SyntaxException("Package \"" + name + "\" is not configured " + "in cluster \"" + clusterName + "\"");
    }
    DRCmdDebug.log("Contclpkg.sematiccheck: exiting");
  }

  public void applyConfiguration(String contclID, CMConnection[] allConns)
    throws Exception {

    // Write the entry in the DRSentryPackageConnection table.
    DRCmdDebug.log("ContclPkg.applyConfiguration: starting");

    // Prefix, contclID and id are joined with nothing between them, e.g. contclID "C1" and id "P7"
    // give "DRSentryPackageConnection:C1P7".
    String pkgConnID =
      "DRSentryPackageConnection:" + contclID + id;

    String sql =
      "insert DRSentryPackageConnection (id, dataVersion, " +
      "objectId1, objectId2) values (" + "\""+ pkgConnID + "\"" + ", " +
      "0, " + "\"" + contclID + "\"" + ", " + "\"" + id + "\"" + ")";

    DRCmdDebug.log("ContclPkg.applyTemplate: " + sql);

    // Runs the same insert on every connection and stops at the first node that fails; earlier
    // nodes keep their row.
    Helper.addEntry(allConns, sql);

    DRCmdDebug.log("ContclPkg.applyConfiguration: exiting");

    return;
  }

  private SGCluster getCluster() {
	return(cluster);
  }

  private static void addPackage(ContclPkg pkg, LineNumberReader in)
    throws SyntaxException {

    if (pkgs == null) {
      pkgs = new Vector();
    }

	// Check uniqueness of the package within a cluster.

    String name = pkg.getName();
	// Uniqueness is keyed by package name plus cluster name, so one package name may be monitored
	// in two different clusters.
	String clusterName = pkg.getCluster().getName();

 	if (findContclPkg(name, clusterName) != null) {
 	  throw new SyntaxException("Monitor package " + name +
             " at line " +
             in.getLineNumber() +
             " was already used as a monitor package");
    }

    // Check if the package is used as different type of packages.

    String pkgType;

	// Returns a description of the other role when the name is already taken, otherwise null.
	pkgType = SGPackage.pkgUsedAs(name, clusterName);

    if (pkgType != null) {
      throw new SyntaxException("Monitor package " + name +
              " at line " +
              in.getLineNumber() + " was already used as a " + pkgType);
    }

    // Reached only after both checks pass, so the list never holds a duplicate name within one
    // cluster.
    pkgs.addElement(pkg);

  } // addPackage

  /**
   * Linear scan matching both names; returns the first hit or null when nothing has been
   * registered yet.
   */
  private static ContclPkg findContclPkg(String name, String clusterName) {
    if (pkgs == null) return(null);

    for(Enumeration e = pkgs.elements(); e.hasMoreElements();) {
      ContclPkg pkg = (ContclPkg)e.nextElement();

      String pkgName = pkg.getName();
	  String pkgClusterName = pkg.getCluster().getName();

      if (pkgName.equals(name) && pkgClusterName.equals(clusterName)) {
	    return(pkg);
      }
    }
    return(null);
  }

  /* pkgUsed --
   *
   *  Returns true if the package is already used as a monitor package
   *  in the cluster.
   */
  static boolean pkgUsed(String name, String clusterName) {
	return (findContclPkg(name, clusterName) != null);
  }

  /**
   * Applies the parse-time length limit but neither registers the package nor sets lineNumber.
   */
  public void setName(String name) throws SyntaxException {

    if (name.length() > MAX_PKG_NAME_LEN) {
      throw new SyntaxException("\"" + name + "\" is longer than " + MAX_PKG_NAME_LEN + " characters");
    }

    this.name = name;

	return;

  } // setName

  public void write(Writer out) throws IOException {

	DRCmdDebug.log("Contclpkg.write: starting");

	// Emits keyword, spaces, then the value, the layout Helper.parseLine reads back.
	out.write(TAB + CONTCL_PKG_NAME + "    " + name + '\n');

	DRCmdDebug.log("Contclpkg.write: exiting");

	return;
  }
}
