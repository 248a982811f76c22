/*
 * Binds a PRIMARY_PACKAGE template entry to a cluster package. parseTemplate reads the
 * "Cluster/Package" value and registers the object in the shared package list, so it must run
 * before sematicCheck, which relies on the names it sets. sematicCheck lets the base class resolve
 * the package id across connections. It then re-finds a connection for the cluster and reads the
 * package's switching flags there, printing a warning rather than failing when the global flag is
 * on.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import java.io.IOException;
import java.io.LineNumberReader;

class SGPrimaryPackage extends SGPackage {
    public SGPrimaryPackage() {
	super("PRIMARY_PACKAGE");
    }

    public boolean parseTemplate(LineNumberReader rdr) throws IOException,
	    SyntaxException {
	/*
	 * Read "PRIMARY_PACKAGE" [ something "/" something ]
	 */
	if (parseTemplateHelper(rdr, "PRIMARY_PACKAGE") == false) {
	    // A false result means no value was read for the keyword; a value without a usable "/"
	    // split throws inside the helper instead.
	    throw new SyntaxException("Expected " + "PRIMARY_PACKAGE"
		    + " at line " + rdr.getLineNumber());
	}

	SGPackage.addPackage(this, rdr);
	DRCmdDebug.log("PRIMARY_PACKAGE=" + clusterName + "/" + name);
	return true;
    }

    public void sematicCheck(CMConnection theConns[]) throws Exception {
	DRCmdDebug.log("SGPrimaryPackage.sematicCheck: starting");

	super.sematicCheck(theConns);
	CMContext ctx = new CMContext();
	String query;
	CMInstanceTable table;

	CMInstance inst;
	int i;

	// The loop leaves i at the first connection with exactly one cluster of this name, and the
	// flag query below runs only on that connection.
	for (i = 0; i < theConns.length; i++) {
	    query = "select * from SGCluster where name = \""
		    + clusterName + "\"";

	    DRCmdDebug.log("SGPrimaryPackage.sematicCheck: " + query);

	    table = ctx.execSQL(theConns[i], query);

	    if (table.size() == 1) {
		break; /* found the connection to the cluster */
	    }
	}

	// i reaches the length only when no connection matched, for example when each of two
	// connections returns zero or several cluster rows.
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

	    // Spit out a warning message
	    if (initialEnabled) {
		System.out
		    .println("\nWarning: Global package switching flag is set to true"
			+ " for package "
			+ "\""
			+ name
			+ "\" on cluster "
			+ "\"" + clusterName + "\".");
	    }

	}

    }
}
