/*
 * Binds a RECOVERY_PACKAGE template entry to a cluster package and checks that the package is
 * idle. Parsing and registration work as in the primary case, so the same cluster/package pair
 * cannot be used twice. sematicCheck resolves the id through the base class and picks the first
 * connection with exactly one matching cluster. It then warns when either switching flag is set
 * and when any node reports the package running, and it fails only when the cluster, the flag row
 * or the node rows cannot be found.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;

class SGRecoveryPackage extends SGPackage {
    public SGRecoveryPackage() {
	super("RECOVERY_PACKAGE");
    }

    public boolean parseTemplate(LineNumberReader rdr) throws IOException,
	    SyntaxException {
	/*
	 * Read "RECOVERY_PACKAGE" [ something "/" something ]
	 */
	if (parseTemplateHelper(rdr, "RECOVERY_PACKAGE") == false) {
	    throw new SyntaxException("Expected " + "RECOVERY_PACKAGE"
		    + " at line " + rdr.getLineNumber());
	}

	SGPackage.addPackage(this, rdr);
	DRCmdDebug.log("RECOVERY_PACKAGE=" + clusterName + "/" + name);
	return true;
    }

    public void sematicCheck(CMConnection theConns[]) throws Exception {
	DRCmdDebug.log("SGRecoverPackage.sematicCheck: starting");
	super.sematicCheck(theConns);
	CMContext ctx = new CMContext();
	String query;
	CMInstance inst;
	CMInstanceTable table;

	int i;

	// i is kept as the connection index for every later query in this method.
	for (i = 0; i < theConns.length; i++) {
	    query = "select * from SGCluster where name = \""
		    + clusterName + "\"";

	    DRCmdDebug.log("SGPrimaryPackage.sematicCheck: " + query);

	    table = ctx.execSQL(theConns[i], query);

	    if (table.size() == 1) {
		break; /* found the connection to the cluster */
	    }
	}

	if (i >= theConns.length) {
	    throw new SyntaxException(
		    "Can't find the connection to cluster \"" + clusterName
			    + "\".");
	}

	query = "select initialEnabled, enabled from SGNodePackage where SGNodePackage."
		+ "name = \"" + name + "\"";

	DRCmdDebug.log("SGPrimaryPackage.sematicCheck: " + query);
	table = ctx.execSQL(theConns[i], query);
	if (table.size() != 1) {
	    throw new SyntaxException("Can't retrieve information" + " for"
		    + " package \"" + name + "\".");
	} else {

	    inst = table.getInstance();

	    Boolean initialEnabled = (Boolean) inst.get("initialEnabled");
	    Boolean enabled = (Boolean) inst.get("enabled");

	    // Spit out a warning message
	    if (initialEnabled || enabled) {
		System.out
		    .println("\nWarning: Package switching flag is set to true"
			+ " for package "
			+ "\""
			+ name
			+ "\" on cluster "
			+ "\"" + clusterName + "\".");
	    }

	}

	query = "select SGPackageNodeConnection.status as status from "
		+ "SGPackageNodeConnection, SGNodePackage where "
		+ "SGPackageNodeConnection.objectId1 = SGNodePackage.id and "
		+ "SGNodePackage.name = \"" + name + "\"";

	DRCmdDebug.log("SGRecoveryPackage.sematicCheck: " + query);
	table = ctx.execSQL(theConns[i], query);
	// Zero rows is an error, but several rows are expected, one per package-node connection, and
	// each is checked below.
	if (table.size() == 0) {
	    throw new SyntaxException("Cannot retrieve information" + " for"
		    + " package \"" + name + "\".");
	} else {

	    for (int j = 0; j < table.size(); j++) {
		inst = table.getInstanceAt(j);

		String status = (String) inst.get("status");

		// Spit out a warning message
		if (status.equals("up")) {
		    System.out
			.println("\nWarning: "

			+ "Package "

			+ "\""
			    + name
			    + "\" is running"

			    + " on cluster "
			    + "\"" + clusterName + "\".");
		}
	    }
	}
    }
}
