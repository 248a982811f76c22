import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

abstract class SGPackage extends ContclObject {
    private static Vector packages = null;
    private String usedAs; // e.g. PRIMARY_PACKAGE or RECOVERY_PACKAGE
    protected String clusterName;
    protected String name;
    protected int lineNumber;

    protected String id;

    private String clusterId; /* cached copy of cluster id */

    public SGPackage(String forType) { // e.g. PRIMARY_PACKAGE or RECOVERY_PACKAGE
	usedAs = forType;
	clusterId = null;
    }

    public void dump() {
	DRCmdDebug.log("SGPackage.dump: cluster/pkg=" + clusterName + "/"
		+ name);
    }

    public String getID() {
	return id;
    }

    public String getPackageName() {
	return name;
    }

    protected boolean parseTemplateHelper(LineNumberReader rdr, String keyword)
	    throws IOException, SyntaxException {
	String str;
	int i;

	if ((str = Helper.parseLine(rdr, keyword)) == null) {
	    return false;
	}

	// now parse str into clustername portion and pkgname portion
	i = str.indexOf('/');
	if (i == -1) {
	    throw new SyntaxException("Expected \"/\" at line "
		    + rdr.getLineNumber());
	}

	if (i == 0 || i == (str.length() - 1)) {
	    throw new SyntaxException("Expected a value with format \""
		    + "ClusterName/PackageName\" at line " + rdr.getLineNumber());
	}

	clusterName = str.substring(0, i);
	if (clusterName.length() > MAX_CLUSTER_NAME_LEN) {
	    throw new SyntaxException("\"" + clusterName + "\" is longer than "
		    + MAX_CLUSTER_NAME_LEN + " characters at line "
		    +

		    rdr.getLineNumber());
	}

	name = str.substring(i + 1);
	if (name == null || name.length() > MAX_PKG_NAME_LEN) {
	    throw new SyntaxException("\"" + name + "\" is longer than "
		    + MAX_PKG_NAME_LEN + " characters at line "
		    +

		    rdr.getLineNumber());
	}
	lineNumber = rdr.getLineNumber();
	return true;
    }

    public void sematicCheck(CMConnection theConns[]) throws Exception {
	/*
	 * Try the sematic check across connections.  If it succeeds on any
	 * one, the package is accepted.  If it fails on all, the error is
	 * passed back to whoever triggered the sematic check.
	 */

	DRCmdDebug.log("SGPackage.sematicCheck: starting");

	int i, j;
	CMContext ctx = new CMContext();

	id = null;

	for (j = 0; j < theConns.length; j++) {
	    // first, check that the cluster exists
	    String query = "select * from SGCluster where name = \""
		    + clusterName + "\"";
	    CMInstance inst;
	    CMInstanceTable table;

	    DRCmdDebug.log("SGPackage.sematicCheck: " + query);

	    table = ctx.execSQL(theConns[j], query);

	    if (table.size() != 1) {
		continue; /* go to the next connection */
	    }

	    // we want "select SGPackage.id from SGClusterPackageContainment"
	    // and where:
	    //	SGCluster.name == clusterName &&
	    //	SGClusterPackageContainment.containerId == SGCluster.id &&
	    //	SGClusterPackageContainment.containeeId == SGPackage.id &&
	    //	SGPackage.name = name
	    //
	    query = "select SGPackage.id as id from "
		    + "SGClusterPackageContainment, SGCluster, "
		    + "SGPackage where SGCluster.name = \""
		    + clusterName + "\" and "
		    + "SGClusterPackageContainment.containerId = SGCluster.id and "
		    + "SGClusterPackageContainment.containeeId = SGPackage.id and "
		    + "SGPackage.name = \"" + name + "\"";

	    DRCmdDebug.log("SGPackage.sematicCheck: " + query);
	    table = ctx.execSQL(theConns[j], query);
	    if (table.size() != 1) {
		continue; /* go to the next connection */
	    }

	    inst = table.getInstance();
	    id = (String) inst.get("id");
	    break; /* we got it */
	}

	if (id == null) {
	    throw new SyntaxException("Package \"" + name
		    + "\" is not configured to run on cluster " + "\""
		    + clusterName + "\".  Check your " +

		    "package/cluster name specification");
	}

	DRCmdDebug.log("SGPackage.sematicCheck: exiting");
    }

    public String getClusterId(CMConnection[] connections) throws Exception {
	if (clusterId == null) {
	    if (id == null) {
		clusterId = null;
	    } else {
		String query = "select containerId from SGClusterPackageContainment "
			+ "where containeeId = \"" + id + "\"";
		CMInstanceTable table;
		CMContext theCTX = new CMContext();

		/**
		 * query each connection until one yields the cluster id
		 */
		for (int i = 0; i < connections.length && clusterId == null; i++) {
		    table = theCTX.execSQL(connections[i], query);
		    if (table.size() == 1) {
			clusterId = (String) table.get("containerId");
		    }
		}
	    }
	}

	return clusterId;
    }

    public String getClusterName() {
	return clusterName;
    }

    public void applyConfiguration(final String pkgObjectId,

    final String recoveryGroupObjectId, final int priority,

    final CMConnection theConns[])

    throws Exception {

	DRCmdDebug.log("SGPackage.applyConfiguration: starting");

	String uniqueID = "DRPackageRecoveryGroupPackageConnection" +

		":" + recoveryGroupObjectId + id;

	String addPkgEntry =

	"insert DRPackageRecoveryGroupPackageConnection "

	+ "(id, dataVersion, objectId1, objectId2, priority, clusterId,"

	+ " packageName) values " +

		"(\"" + uniqueID + "\", 0" + ", \""

		+ recoveryGroupObjectId + "\"" +

		", \"" + id + "\"" + ", " + priority + ", \""
		+

		getClusterId(theConns) + "\"" +

		", \"" + name + "\")";

	DRCmdDebug.log("SGPackage.applyConfiguration: " + addPkgEntry);
	Helper.addEntry(theConns, addPkgEntry);

	DRCmdDebug.log("SGPackage.applyConfiguration: exiting");
    }

    protected String getUsedAs() {
	return usedAs;
    }

    /**
     * add a package to our list of used packages
     */
    static void addPackage(SGPackage it, LineNumberReader rdr)
	    throws SyntaxException {

	if (packages == null) {
	    packages = new Vector();
	}

	String alreadyUsed = null;

	if ((alreadyUsed = alreadyUsedAs(it)) != null) {
	    throw new SyntaxException(it.getUsedAs() + " "

	    + it.getClusterName() + "/" + it.getPackageName()

	    + " at line " + rdr.getLineNumber()
		    + " was already used as a "

		    + alreadyUsed
	    );
	}

	String monitorPkg = it.getPackageName();
	String monitorCluster = it.getClusterName();
	if (ContclPkg.pkgUsed(monitorPkg, monitorCluster)) {
	    throw new SyntaxException(it.getUsedAs() + " "

	    + monitorCluster + "/" + monitorPkg

	    + " at line " + rdr.getLineNumber()
		    + " was already used as a "

		    + "monitor package");
	}

	packages.addElement(it);
    }

    /**
     * Returns the package that has the given clusterName and packageName
     *
     * @param pkgName
     *            The name of the package
     * @param clName
     *            The cluster name of the package.
     * @return returns the SGPackage object or null if none found
     */
    static SGPackage findSGPackage(String pkgName, String clName) {
	if (packages != null) {
	    SGPackage pkg;
	    for (Enumeration e = packages.elements(); e.hasMoreElements();) {
		pkg = (SGPackage) e.nextElement();
		String name = pkg.getPackageName();
		if (name != null) {
		    String clusterName = pkg.getClusterName();
		    if (clusterName != null
			    && (name.equals(pkgName) && clusterName.equals(clName))) {
			return pkg;
		    }
		}
	    }
	}
	return null;
    }

    /**
     * return the used-as type of an already registered package with the
     * same package name and cluster name, otherwise null
     */
    private static String alreadyUsedAs(SGPackage chk) {
	SGPackage pkg = findSGPackage(chk.getPackageName(),
		chk.getClusterName());
	if (pkg != null) {
	    return pkg.getUsedAs();
	} else {
	    return null;
	}
    }

    /**
     * return whether a given package is already used, if so the type it was
     * used as, otherwise null
     */
    public static String pkgUsedAs(String theName, String clusterName) {
	SGPackage pkg = findSGPackage(theName, clusterName);
	if (pkg != null) {
	    return pkg.getUsedAs();
	}
	return null;
    }

    public void setUsedAs(String forType) throws SyntaxException {
	if (forType == null)
	    throw new SyntaxException("Invalid used-as string");
	usedAs = forType;
    }

    public void setClusterName(String n) throws SyntaxException {
	if (n.length() > MAX_CLUSTER_NAME_LEN) {
	    throw new SyntaxException("\"" + n + "\" is longer than "
		    + MAX_CLUSTER_NAME_LEN + " characters");
	}
	clusterName = n;
    }

    public void setPackageName(String n) throws SyntaxException {
	if (n == null) {
	    throw new SyntaxException(
		    "Invalid package name. The package name cannot be empty.");
	}
	if (n.length() > MAX_PKG_NAME_LEN) {
	    throw new SyntaxException("\"" + n + "\" is longer than "
		    + MAX_PKG_NAME_LEN + " characters");
	}
	name = n;
    }

    /**
     * write the current information out
     */
    public void write(Writer wtr) throws IOException {
	DRCmdDebug.log("SGPackage.write: starting");
	String tab; /* the padding used between the keyword and the name */

	if (usedAs.equals("PRIMARY_PACKAGE")) {
	    tab = "         ";
	} else if (usedAs.equals("RECOVERY_PACKAGE")) {
	    tab = "        ";
	} else if (usedAs.equals("DATA_SENDER_PACKAGE")) {
	    tab = "     ";
	} else {
	    tab = "   ";
	}

	wtr.write("        " + usedAs + tab + clusterName + "/" + name + "\n");
	DRCmdDebug.log("SGPackage.write: exiting");
    }
}
