/*
 * Holds a continental cluster configuration (its name, member clusters, package recovery groups
 * and cluster events) and carries it from a text template through validation into the
 * configuration store. parseTemplate reads the sections in a fixed order and fills the three
 * arrays. sematicCheck then validates them against the local node and against each cluster's
 * connection, and afterwards releases the local connection and drops each cluster's connection.
 * applyConfiguration gathers the member clusters' connections through getConnList, deletes the
 * stored entries and inserts the new configuration; each child object writes its own rows under
 * the continental cluster id. The id field and the cached connList are shared state set along this
 * path, and createRecoverySet depends on getConnList having filled connList first.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;
import com.hp.cmomc.CMLocalHostAuthenProvider;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

class ContinentalCluster extends ContclObject
{
    // Simple attributes
    public String name;

    /**
     * Reader line number just after the CONTINENTAL_CLUSTER_NAME statement was read; sematicCheck
     * quotes it in its missing-monitor-setting errors.
     */
    public int lineNumber;

    /**
     * Stored object id of the continental cluster: taken from an existing DRContinentalCluster row
     * by sematicCheck or applyConfiguration, otherwise generated in applyConfiguration, then
     * passed to each cluster, group and event when they apply their configuration.
     */
    public String id;

    // Object containment
    protected SGCluster[] clusterList;

    /**
     * Null until the first group is parsed; recovery groups are optional, and the later checks and
     * apply steps skip this section while it is null.
     */
    protected RecoveryGroup[] recoveryGroupList;

    /**
     * Grown one element at a time during parsing; a successful parse leaves at least one event
     * here.
     */
    protected ClusterEvent[] clusterEventList;

    /**
     * Pairs already inserted as DRClusterRecoveryConnection rows by this object, each a String[2]
     * with the primary cluster name at index 0 and the recovery cluster name at index 1.
     */
    protected Vector recoverySetList = new Vector();

    /**
     * Begins with "Done" and a newline because checkCCConfiguration prints it while the progress
     * dots of sematicCheck are still on the current output line.
     */
    public static final String CONFIG_ERR_MSG =
                "Done \n Only one of the configured primary clusters "
	        +"can be configured to "
	        +"recover the Common Recovery Cluster.\n "
		+"The primary cluster "
		+"configured to recover the Common Recovery Cluster "
		+"cannot recover other clusters.";

    /**
     * Cache filled by getConnList with the concatenated connections of the member clusters;
     * createRecoverySet also reads it directly.
     */
    protected CMConnection[] connList;

  
    /**
     * Logs the name, then delegates to each child's dump, logging a note instead for any list that
     * is still null.
     */
    public void dump()
    {
        DRCmdDebug.log("ContinentalCluster.dump: name="+name);
        if ( clusterList == null )
        {
            DRCmdDebug.log("ContinentalCluster.dump: clusterList is null");
        }
        else
        {
            for (int i = 0; i < clusterList.length; i++)
                clusterList[i].dump();
        }
        if ( recoveryGroupList == null )
        {
            DRCmdDebug.log("ContinentalCluster.dump: recoveryGroupList is null");
        }
        else
        {
            for (int i = 0; i < recoveryGroupList.length; i++)
                recoveryGroupList[i].dump();
        }
        if ( clusterEventList == null )
        {
            DRCmdDebug.log("ContinentalCluster.dump: clusterEventList is null");
        }
        else
        {
            for (int i = 0; i < clusterEventList.length; i++)
                clusterEventList[i].dump();
        }
    }

    /**
     * Reads the sections in order: the name, one or more clusters, zero or more recovery groups,
     * then one or more cluster events. It returns false only when no name statement is found.
     * Every other outcome is an exception, and a complete parse ends with DoneException after the
     * last event has been appended.
     */
    public boolean parseTemplate(LineNumberReader reader) 
	throws IOException, SyntaxException
    {
        // Shared by the three section loops; after each loop it equals the number of objects
        // parsed, which the checks following that loop rely on.
        int i;

        if ( !DRCmdDebug.isDebug() )
            System.out.print("Parsing the configuration file");

        try {
        // CONTINENTAL_CLUSTER_NAME statement

        name = Helper.parseLine(reader, "CONTINENTAL_CLUSTER_NAME");

        if (name == null)
            return false;
        else
            lineNumber = reader.getLineNumber();

        if ( name.length() > MAX_CONTCL_NAME_LEN )
            throw new SyntaxException("\""+name+"\" is longer than "+
                MAX_CONTCL_NAME_LEN+" characters at line "+
		reader.getLineNumber());

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // CLUSTER STATEMENT

        SGCluster[] clusterListTemp;

        // Each pass allocates an array one longer and copies the earlier entries, so with three
        // clusters the array goes through lengths 1, 2 and 3; the loop ends at the first statement
        // SGCluster.parseTemplate does not accept.
        for (i = 0; ; i++)
        {
            SGCluster object = new SGCluster();

            if ( !(object.parseTemplate(reader)) )
                break;

            clusterListTemp = new SGCluster[i+1];

            if ( i > 0 )
                System.arraycopy(clusterList, 0, clusterListTemp, 0, clusterList.length);

            clusterListTemp[i] = object;
            clusterList = clusterListTemp;
        }

        // At least one cluster statement is required; the message gives the line where the reader
        // stopped.
        if ( i == 0 )
            throw new SyntaxException("Expected CLUSTER_NAME at line "+
                reader.getLineNumber());
        // reset returns the reader to its most recent mark, so the recovery-group section starts
        // reading from there.
        reader.reset();

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // RECOVERY GROUP STATEMENT

        RecoveryGroup[] recoveryGroupListTemp;

        for (i = 0; ; i++)
        {
            RecoveryGroup object = new RecoveryGroup();

            if ( !(object.parseTemplate(reader)) )
                break;

            // With MAX_RECOVERY_GROUP equal to N, the group parsed when i equals N, the (N+1)th,
            // is rejected before it is stored.
            if ( i >= MAX_RECOVERY_GROUP)
                throw new SyntaxException("Only "+MAX_RECOVERY_GROUP+
		    " RecoveryGroup supported at line "+
		    reader.getLineNumber());

            // Check for duplicated RecoveryGroup name

            for (int k = 0; k < i; k++)
            {
                // Names are compared case-sensitively against every group stored so far; the error
                // quotes the duplicate's own line number.
                if ( object.getName().equals(recoveryGroupList[k].getName()) )
                    throw new SyntaxException(
                        "Duplicate RECOVERY_GROUP_NAME \""+object.getName()+
                        "\" at line "+object.getLineNumber());
            }

            recoveryGroupListTemp = new RecoveryGroup[i+1];

            if ( i > 0 )
                System.arraycopy(recoveryGroupList, 0, recoveryGroupListTemp, 0, 
				recoveryGroupList.length);

            recoveryGroupListTemp[i] = object;
            recoveryGroupList = recoveryGroupListTemp;

        }

        reader.reset();

        // The warning is only printed; parsing continues with recoveryGroupList still null.
        if ( i == 0 )
            System.out.println("\nWARNING: No package recovery groups in "+
                "Continental Cluster "+name);

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // CLUSTER EVENT STATEMENT
        // The event section ends only through DoneException.

        ClusterEvent[] clusterEventListTemp;

        for (i = 0; ; i++)
        {
            ClusterEvent object = new ClusterEvent();
            boolean parsed;

	    // DoneException marks the end of the event section; the event being parsed is still
	    // appended before the exception is rethrown, so the final event is kept.
	    try
	    {
                parsed = object.parseTemplate(reader);
            }
	    catch (DoneException ex)
	    {
                clusterEventListTemp = new ClusterEvent[i+1];

                if ( i > 0 )
                    System.arraycopy(clusterEventList, 0, clusterEventListTemp, 0, 
				clusterEventList.length);

                clusterEventListTemp[i] = object;
                clusterEventList = clusterEventListTemp;

		throw ex;
	    }

            // A statement that is not a cluster event is an error, including at the first pass, so
            // a completed parse always holds at least one event.
            if ( !parsed )
                throw new SyntaxException("Expected CLUSTER_EVENT at line "+
                    reader.getLineNumber());

            clusterEventListTemp = new ClusterEvent[i+1];

            if ( i > 0 )
                System.arraycopy(clusterEventList, 0, clusterEventListTemp, 0, 
				clusterEventList.length);

            clusterEventListTemp[i] = object;
            clusterEventList = clusterEventListTemp;
        }

        } catch (DoneException ex)
        {
	        // Closes the progress line with Done and rethrows, so the caller receives the
	        // completed parse as DoneException.
	        if ( !DRCmdDebug.isDebug() )
                    System.out.print("Done");
	        throw ex;
        } finally
        {
	        // The newline is printed on every exit, errors included, so later output starts on its
	        // own line.
	        if ( !DRCmdDebug.isDebug() )
                    System.out.print("\n");
        }
    }
    //
    // Enforce the general configuration rules
    //  
    public boolean checkCCConfiguration(RecoveryGroup[] list)
    {
	// Prints a message and returns false on the first breach of the layout rules. At most two
	// distinct recovery clusters are allowed, and with only one, any set of primaries passes.
	// Example: groups A→C, B→C and C→A give tree C{A,B} and tree A{C}. Tree A has the single
	// primary C. C is the other tree's recovery cluster, and A is among {A,B}, so the method
	// returns true.
	int i,j;
	int treeCount =0;
	// Each tree records one recovery cluster and its distinct primary clusters; only two trees are
	// created, matching the two-recovery-cluster limit below.
	class RecoveryTree {
	               public String recovery;
	               public Vector primary;
        };
	RecoveryTree[] tree = new RecoveryTree[2];
	tree[0] =new RecoveryTree();
	tree[0].primary = new Vector();
	tree[1] =new RecoveryTree();
	tree[1].primary = new Vector();

	for (i=0; i < list.length; i++)
	{
             String recoveryClusterName = list[i].getRecoveryClusterName();
	
	     String primaryClusterName = list[i].getPrimaryClusterName();

	     // A group whose recovery cluster is its own primary cluster fails the check at once.
	     if (recoveryClusterName.equals(primaryClusterName))
	     {
		   System.out.println(
		"Cluster "+primaryClusterName+
			" Cannot be Recovery Cluster for itself");
		   return false;
	     }

	     boolean found = false;
	     // Adds the primary to the tree of a recovery cluster already seen, skipping a primary
	     // already listed, so repeated pairs count once.
	     for (j=0; j < treeCount; j++)
	     {
		   if (tree[j].recovery.equals(recoveryClusterName))
		   {
			   found = true;
			   boolean yes = false;
			   for (Enumeration e = tree[j].primary.elements();
				          e.hasMoreElements();) {
			         if (((String)e.nextElement()).equals(
					         primaryClusterName)) 
			         {
			               yes = true;
				       break;
			         }
			   }
			   if (!yes) 
				   tree[j].primary.addElement(
					      primaryClusterName);
			   break;
	     	   }
	     }
	     if (!found)
	     {
	           // A third distinct recovery cluster fails the check.
	           if (treeCount >= 2)
		   {
		      System.out.println("Only one Common Recover Cluster is allowed.");
		      System.out.println("You can specify only one of its associated primary clusters as its recovery cluster.");
		      return false;
		   }
		   tree[treeCount].recovery = recoveryClusterName;
		   tree[treeCount++].primary.addElement(primaryClusterName);
	     }
	}

	// An empty list leaves treeCount at 0 and falls through; it then fails below, since neither
	// tree has exactly one primary.
	if (treeCount == 1) return true;

	int numRE = 0;
	int primaryTab = 0;

	// find the only primary and make sure
	// - this primary only have one recovery.
	// - this recvoery is the root of the tree

	if (tree[0].primary.size() == 1) 
	        primaryTab = 0;
	else if (tree[1].primary.size() == 1) 
	        primaryTab = 1;
	else
	{
	   System.out.println(CONFIG_ERR_MSG);
	   return false;
	}

	// XOR with 1 picks the other tree, turning 0 into 1 and 1 into 0. When both trees have one
	// primary, tree 0 is chosen: A→B with B→A gives primaryTab 0, and the pair still passes.
	int recoveryTab = primaryTab ^ 1;

        String prime = (String) 
		tree[primaryTab].primary.elementAt(0); 

	// The single primary must itself be the recovery cluster of the other tree, that is, the
	// common recovery cluster.
	if (!tree[recoveryTab].recovery.equals(prime))

	{
	   System.out.println(CONFIG_ERR_MSG);
	   return false;
	}
	else  
	{
	        // The cluster that recovers the common recovery cluster must be one of the primaries
	        // the common recovery cluster recovers.
	        String rec = tree[primaryTab].recovery;
		String primes;
		for (numRE =0; 
                     numRE < tree[recoveryTab].primary.size(); numRE++)
		{
                     primes = (String) 
				tree[recoveryTab].primary.elementAt(numRE);
		     if (rec.equals(primes)) return true;
		}

	        System.out.println(CONFIG_ERR_MSG);

		return false;  
	}
    }

    /**
     * Validates the parsed configuration before it is applied. It first checks the continental
     * cluster stored on the local node, then each cluster, each recovery group together with the
     * layout rules, and each cluster event with its action delays. Any failure throws, and the
     * finally block releases the connections either way.
     */
    public void sematicCheck() throws Exception 
    {
	DRCmdDebug.log("ContinentalCluster.sematicCheck: starting\n");

	CMConnection clUseConnection;
        try
	{
            // The local connection is used only for the existing-configuration query; its address
            // string is the loopback address with DRCmd.PROBEPORT appended.
            clUseConnection = new CMConnection("127.0.0.1"+DRCmd.PROBEPORT);
            clUseConnection.getAuthentication(new CMLocalHostAuthenProvider(),
		null);
	}
	catch (Exception exx)
	{
            // Prints where the failure came from, then rethrows the original exception.
            System.out.println("Error reported from local node.");
	    throw exx;
	}

        CMContext context = new CMContext();

        if ( !DRCmdDebug.isDebug() )
            System.out.print("Analyzing the configuration");

        try {

        // Does a continental cluster already exist?

        String query = "select id,name from DRContinentalCluster";

        DRCmdDebug.log("ContinentalCluster.sematicCheck: "+query);

        CMInstanceTable result = context.execSQL(clUseConnection, query);

        // Zero rows means nothing is stored yet. One row must carry this configuration's name, and
        // its id is kept so that applyConfiguration reuses it instead of generating a new one.
        // More rows are rejected.
        switch (result.size())
        {

        case 0:
            break;

        case 1:
            CMInstance object = result.getInstance();

            String contclName = (String)object.get("name");

            if ( !contclName.equals(name) )
            {
                String str = 
"Command failed.\n"+
"Could not apply the new configuration because a continental cluster\n"+
        "named \""+contclName+"\" already exists on the local host";

                throw new SyntaxException(str);

            }

            id = (String)object.get("id");

            break;

        default:

            throw new SyntaxException(
                "More than one continental cluster configured");
        }

        // Do we have at least 2 clusters?

        if (clusterList.length < 2)
            throw new SyntaxException(
                "Missing second CLUSTER_NAME specification.  "+
                "At least two cluster names are required");

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // Check cluster specification

        CMConnection[] conns = new CMConnection[clusterList.length];

        // conns is filled in clusterList order, and each entry is read right after that cluster's
        // own check; the group and event checks receive this array.
        for (int i = 0; i < clusterList.length; i++)
        {
            clusterList[i].sematicCheck();
            conns[i] = clusterList[i].getConn();
        }

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // Check recovery group specification

        if (recoveryGroupList != null)
        {

            for (int i = 0; i < recoveryGroupList.length; i++)
                recoveryGroupList[i].sematicCheck(conns);

	    // The layout check runs only after every group has passed its own check against the
	    // cluster connections.
	    if (!checkCCConfiguration(recoveryGroupList))
                throw new SyntaxException(
                "Invalid  Configuration of Continental Cluster");
		
            // check the validity of cluster name in every
            // dr_cc_event specification in a CC configuration
            checkCCEventList();
         
            // check that every recovery group's primary cluster is
            // monitored by its recovery cluster through a cluster event.
            for (int i = 0; i < recoveryGroupList.length; i++)
	    {
	        // Each recovery group needs a cluster event whose monitored cluster is the group's
	        // primary and whose monitoring cluster is its recovery cluster; for example, group A→C
	        // needs an event where C monitors A.
	        boolean doMatch=false;
	        for (int j = 0; j < clusterEventList.length; j++)
	        {
                    if ((clusterEventList[j].
				getMonitoredClusterName().equals(
		        recoveryGroupList[i].getPrimaryClusterName())) &&
                        (clusterEventList[j].getMonitoringClusterName().equals(
		        recoveryGroupList[i].getRecoveryClusterName())))
                    {
		        doMatch=true;     // wanted match
		        break;
	            }
                }
                if (!doMatch)	
                    throw new SyntaxException(
	            "A mismatch found in the cluster name specification "+
	            "between sections RECOVERY_GROUP_NAME and CLUSTER_EVENT."+
                        " Recovery group "+ 
			recoveryGroupList[i].getName()+
                        " defines cluster "+ 
			recoveryGroupList[i].getPrimaryClusterName()+ 
			" as a primary cluster and "+
                        recoveryGroupList[i].getRecoveryClusterName()+
			" as a recovery cluster.\n"+
                        "Primary cluster "+ 
			recoveryGroupList[i].getPrimaryClusterName()+
                        " is not monitored by recovery cluster "+ 
			recoveryGroupList[i].getRecoveryClusterName());
            }
        }

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        // Check cluster event specification

        for (int i = 0; i < clusterEventList.length; i++)
        {
            // Stays -1 when no member cluster has the monitoring name, so any positive delay then
            // passes the comparison below.
            int monitorInterval = -1;

            // check if Monitor interval specified for a cluster who has
            // Generated an event. If not specified, throw an exception

            for (int j = 0; j < clusterList.length; j++)
	    {
                if (clusterEventList[i].getMonitoringClusterName().equals(
				clusterList[j].getName()))
	        {
		   // Monitoring interval
		   if (clusterList[j].getContclPkg() == null)
		       throw new SyntaxException(
			   "It is requried to specify MONITOR_PACKAGE_NAME "+
				"for the monitoring cluster \""+
                                clusterEventList[i].getMonitoringClusterName()+
				"\" at line "+
				lineNumber);
		   if (clusterList[j].getPollingInterval() == null)
		       throw new SyntaxException(
			   "It is requried to specify MONITOR_INTERVAL "+
				"for the monitoring cluster \""+
                                clusterEventList[i].getMonitoringClusterName()+
				"\" at line "+
				lineNumber);
                   // The monitoring cluster's polling interval becomes the lower bound for this
                   // event's action delays.
                   monitorInterval = clusterList[j].getPollingInterval().
				getValue();
		   break;
		}
                
	    }
                
            // Now get delay times for each Actions associated with a 
	    // cluster event and check if its delay times are atleast
	    // equal to the polling interval of the local cluster

            ClusterAction[] actions =
	        clusterEventList[i].getClusterActionList(); 
                
            for (int k = 0; k < actions.length; k++)
            { 
                // Delays of 0 or less skip the bound; with a 60 second interval, a 30 second delay
                // throws and a 60 second delay passes.
                if ( actions[k].getDelayedTime() > 0 )
		{
                    // non-zero delay times defined then they should
                    // be atleast equal to monitor interval of the local
                    // cluster monitoring that event.
                
                   if ( actions[k].getDelayedTime()  <  monitorInterval)
                   throw new SyntaxException(
                         "A non-zero delay time ("+
                         actions[k].getDelayedTime()+
                         " sec) "+
                         "at line "+
                         actions[k].getLineNumber()+ 
                         " must be bigger or equal to "+
                         "polling interval ("+ 
			 monitorInterval+" sec) "+
                         "specified for cluster \""+ 
			 clusterEventList[i].getMonitoredClusterName()+
                                "\"");
                }
            }

            // The event's own check runs only after all of its delays have passed.
            clusterEventList[i].sematicCheck(conns);
        }

        if ( !DRCmdDebug.isDebug() )
            System.out.print(".");

        if ( !DRCmdDebug.isDebug() )
            System.out.print("Done");

        DRCmdDebug.log("ContinentalCluster.sematicCheck: exiting");

        } finally
        {
            // Runs on success and failure alike, and dropConn is called on every cluster,
            // including one whose check was never reached.
            clUseConnection.disconnect();

            // drop the connections of the cluster objects, also when a check fails
            for (int i = 0; i < clusterList.length; i++)
                clusterList[i].dropConn();

            if ( !DRCmdDebug.isDebug() )
                System.out.print("\n");
        }
    }

    /**
     * Concatenates the connection arrays of the clusters in clusterList order and caches the
     * result in connList, so later calls return the same array. For clusters with 2 and 3
     * connections, the array grows to length 2 and then 5; the first cluster's entries sit at 0–1
     * and the second's at 2–4.
     */
    public CMConnection[] getConnList() throws Exception
    {
        DRCmdDebug.log("ContinentalCluster.getConnList: starting");
        if (connList == null)
        {
            int length = 0;
            CMConnection[] all = null;

            for (int i = 0; i < clusterList.length; i++)
            {
                DRCmdDebug.log("ContinentalCluster.getConnList: i="+i);
                CMConnection[] list = clusterList[i].getConnList();
                length += list.length;
                CMConnection[] oldList = all;
                all = new CMConnection[length];
                int m, n;
                // After this loop, m equals the number of entries already copied (0 on the first
                // pass), so the new cluster's connections land right after them.
                for (m = 0; oldList != null && m < oldList.length; m++)
                {
                    DRCmdDebug.log("ContinentalCluster.getConnList: m="+m);
                    all[m] = oldList[m];
                }
                for (n = 0; list != null && n < list.length; n++)
                {
                    DRCmdDebug.log("ContinentalCluster.getConnList: n="+n);
                    all[m+n] = list[n];
                }
            }
            // Kept only once every cluster is connected, so a failed call is tried again in full.
            connList = all;
        }
        DRCmdDebug.log("ContinentalCluster.getConnList: exiting");
        return connList;
    }

    /**
     * Hands every given connection to Helper.deleteEntry once for each listed class name;
     * applyConfiguration calls this before inserting the new rows.
     */
    public void deleteConfiguration(CMConnection[] conns) throws Exception
    {
        Helper.deleteEntry(conns, "DRContinentalCluster");
        Helper.deleteEntry(conns, "DRContinentalClusterClusterContainment");
        Helper.deleteEntry(conns, "DRClusterCommunicationPathConnection");
        Helper.deleteEntry(conns, "DRPackageRecoveryGroup"); 
        Helper.deleteEntry(conns,
                                "DRContinentalClusterPackageRecoveryGroupContainment");
        Helper.deleteEntry(conns, "DRPackageRecoveryGroupPackageConnection");
        Helper.deleteEntry(conns, "DRClusterRecoveryConnection");
        Helper.deleteEntry(conns, "DRPackageReplicationConnection");
        Helper.deleteEntry(conns, "DRPackageDataDependencyConnection");
        Helper.deleteEntry(conns, "DRSentryPackageConnection");

        Helper.deleteEntry(conns,
                                "DRContinentalClusterWatchRequestContainment");
        Helper.deleteEntry(conns, "DRClusterStatusWatchRequest");
        Helper.deleteEntry(conns, "DRNotificationMessage");
        Helper.deleteEntry(conns, "DRStatusTimeoutCondition");
        Helper.deleteEntry(conns, "DRStatusChangeCondition");
        Helper.deleteEntry(conns, "DRWatchConditionContainment");

        Helper.deleteEntry(conns, "DRConditionNotificationConnection");
        Helper.deleteEntry(conns, "DROptions");
    }

    /**
     * Writes the configuration through the member clusters' connections. It repeats the
     * existing-cluster check on each connection, settles the id, deletes the old entries and
     * inserts the continental cluster row. The clusters, recovery groups, recovery sets and events
     * then insert theirs in that order, each receiving the same id.
     */
    public void applyConfiguration() throws Exception
    {
	DRCmdDebug.log("ContinentalCluster.applyConfiguration: starting");
	CMContext context = new CMContext();

	String query;

	String insert;

	if ( !DRCmdDebug.isDebug() )
	    System.out.print("Modifying the configuration");

	try {

	// This call also fills the connList field that createRecoverySet reads later, so it must come
	// before the recovery sets are created.
	CMConnection[] connList = getConnList();

	CMInstanceTable result;

	// Do we already have a continental cluster?

	for (int i = 0; i < connList.length; i++)
	{
	    if ( !DRCmdDebug.isDebug() )
		System.out.print(".");

	    query = "select id, name from DRContinentalCluster";

	    DRCmdDebug.log("ContinentalCluster.applyConfiguration: "+
		query);

	    try
	    {
	        result = context.execSQL(connList[i], query);
	    }
	    catch (Exception exx)
	    {
	        // Names the failing node before rethrowing.
	        System.out.println("\nError reported from node \"" +
	            connList[i].getServer() + "\".");
	        throw exx;
	    }

	    switch (result.size())
	    {

	    case 0:
	        break;

	    // Same rule as in sematicCheck, now applied on each node; when several nodes hold a
	    // matching row, id ends with the value from the last one read.
	    case 1:
	        CMInstance object = result.getInstance();

		String contclName = (String)object.get("name");


		if ( !contclName.equals(name) )
		{
                  String str = 
"Command faild.\n"+
"Could not apply the new configuration because a continental cluster\n"+
            "named \""+contclName+"\" already exists on the local host";

                  throw new SyntaxException(str);
		}

		id = (String)object.get("id");

		break;

	    default:
		throw new SyntaxException(
		    "More than one continental cluster configured");
	    }
        }

	if ( !DRCmdDebug.isDebug() )
	    System.out.print(".");

	// A new id is generated only when neither sematicCheck nor any node supplied one.
	if ( id == null )
	    id = ContclID.generate("DRContinentalCluster");

	// The old entries are deleted from every connection before any of the inserts below.
	deleteConfiguration(connList);

	insert =
	    "insert DRContinentalCluster "+
	    "(id, dataVersion, name) "+
	    "values "+
	    "(\""+id+"\", "+
	    "0, "+
	    "\""+name+"\")";

		DRCmdDebug.log("ContinentalCluster.applyConfiguration: "+
			insert);

	    Helper.addEntry(connList, insert);

	// Continental cluster object

	        for (int i = 0; i < clusterList.length; i++)
        {
	    if ( !DRCmdDebug.isDebug() )
		System.out.print(".");

            clusterList[i].applyConfiguration(id, connList);
        }

        // Recovery sets are created only when recovery groups exist, since createRecoverySets
        // walks recoveryGroupList.
        if (recoveryGroupList != null)
        {
            for (int i = 0; i < recoveryGroupList.length; i++)
	    {
	        if ( !DRCmdDebug.isDebug() )
		    System.out.print(".");

                recoveryGroupList[i].applyConfiguration(id, connList);
	    }

            // Create Recovery Set  ( avoid the duplication )

	    createRecoverySets();

	    if ( !DRCmdDebug.isDebug() )
		System.out.print(".");
        }

	for (int i = 0; i < clusterEventList.length; i++)
	{
	    if ( !DRCmdDebug.isDebug() )
		System.out.print(".");
	    // Events receive the cluster list as well as the name and id.
	    clusterEventList[i].applyConfiguration(name, id, clusterList,
	        connList);
	}

	if ( !DRCmdDebug.isDebug() )
	    System.out.print("Done");

	DRCmdDebug.log("ContinentalCluster.applyConfiguration: exiting");

	} finally
	{
	    if ( !DRCmdDebug.isDebug() )
		System.out.print("\n");
	}
 }

    /**
     * Inserts one DRClusterRecoveryConnection per distinct primary/recovery pair among the groups;
     * groups A→C, B→C and a second A→C produce two inserts. Pairs stay in recoverySetList for the
     * object's lifetime, so a pair recorded by an earlier call is not inserted again.
     */
    private void createRecoverySets() throws Exception
    {
        for (int i = 0; i < recoveryGroupList.length; i++)
        {
            String primaryClusterName = recoveryGroupList[i].
							getPrimaryClusterName();
            String recoveryClusterName = recoveryGroupList[i].
							getRecoveryClusterName();
            if ( !recoverySetExists(primaryClusterName, recoveryClusterName) )
                createRecoverySet(primaryClusterName, recoveryClusterName);
        }
    }

    private boolean recoverySetExists(String primaryName, String recoveryName)
    {
        // A pair matches only when both names are equal in the same order, so A→C and C→A count as
        // different sets.
        for (Enumeration e = recoverySetList.elements();
	    e.hasMoreElements();)
        {
            String[] a = (String[])e.nextElement();
            if ( a != null && 
		a[0].equals(primaryName) && a[1].equals(recoveryName) )
                return true;
        }
        return false;
    }

    private void createRecoverySet(String primaryName, String recoveryName)
 	throws Exception
    {
        // The pair is recorded before the id lookup, so it stays recorded even if a lookup below
        // throws.
        String[] a = new String[2];
        a[0] = primaryName;
        a[1] = recoveryName;
        recoverySetList.addElement(a);

        String primaryId = null;
        String recoveryId = null;

        // Looks up both cluster ids by name; because of the else, a cluster named as both primary
        // and recovery would set only primaryId, a case checkCCConfiguration already rejects.
        for (int i = 0; i < clusterList.length; i++)
        {
            String temp = clusterList[i].getName();
            if ( temp.equals(primaryName) )
                primaryId = clusterList[i].getID();
            else
            if ( temp.equals(recoveryName) )
                recoveryId = clusterList[i].getID();
        }

        if ( primaryId == null )
            throw new RuntimeException(
                "No id for cluster "+primaryName);

        if ( recoveryId == null )
            throw new RuntimeException(
                "No id for cluster "+recoveryName);

	// The connection id is a fixed class prefix followed by the continental cluster id and both
	// cluster ids, joined with no separator.
	String connectionId =  "DRClusterRecoveryConnection:"+ id + primaryId + recoveryId;

        // The new connection starts with both status fields set to Unmonitored and its three time
        // fields set to "0".
        String insert =
	    "insert DRClusterRecoveryConnection "+
	    "(id, dataVersion, "+
	    "objectId1, objectId2, "+
	    "status, lastKnownStatus, "+
	    "timeStatusLastSeen, timeStatusExpires, queryTime) "+
	    "values "+
	    "(\""+connectionId+"\", "+
	    "0, "+
	    "\""+primaryId+"\", "+"\""+recoveryId+"\", "+
	    "\"Unmonitored\", \"Unmonitored\", "+"\"0\", "+
	    "\"0\", \"0\")";

	DRCmdDebug.log("ContinentalCluster.applyConfiguration: "+
	    insert);

	// Uses the connList field, which relies on getConnList having filled it earlier in
	// applyConfiguration.
	Helper.addEntry(connList, insert);
    }

	public String getName()
	{
		return this.name;
	}
  
	/**
	 * Applies the same length limit as parseTemplate, but the message has no line number because
	 * no reader is involved.
	 */
	public void setName( String name )
		throws SyntaxException
	{
        if ( name.length() > MAX_CONTCL_NAME_LEN )
            throw new SyntaxException("\""+name+"\" is longer than "+
                MAX_CONTCL_NAME_LEN+" characters");

		this.name = name;
	}

    public SGCluster[] getClusterList()
    {
        return clusterList;
    }

	public RecoveryGroup[] getRecoveryGroupList()
	{
		return recoveryGroupList;
	}

    public ClusterEvent[] getClusterEventList()
    {
        return clusterEventList;
    }

    //
    // Array asscess methods
    //
    public void addClusterEvent(ClusterEvent event) throws Exception
    {
	DRCmdDebug.log("ContinentalCluster.addClusterEvent: starting");
        // A null list counts as empty, so the first event yields a one-element array; otherwise
        // the array is copied into one a slot longer, with the new event last.
        int length = (clusterEventList == null) ? 0 : clusterEventList.length;

        ClusterEvent[] list = new ClusterEvent[length+1];

        if ( length > 0 )
            System.arraycopy(clusterEventList, 0, list, 0, length);

        list[length] = event;

        clusterEventList = list;
	DRCmdDebug.log("ContinentalCluster.addClusterEvent: exiting");
    }

    /**
     * Removes the event at index a and keeps the order of the rest: removing index 1 from [e0, e1,
     * e2] leaves [e0, e2]. A null list, an empty list or an index outside 0 to length-1 throws
     * SyntaxException.
     */
    public void removeClusterEvent(int a) throws Exception
    {

	DRCmdDebug.log("ContinentalCluster.removeClusterEvent: starting");

	if (clusterEventList == null )
	{
            throw new SyntaxException("Remove Cluster Event: No Cluster Event");
	}
        if (clusterEventList.length <= 0)
	{
            throw new SyntaxException(
			"Remove Cluster Event: Empty Cluster Event");
	}
        if (a < 0 || a >= clusterEventList.length)
	{
            throw new SyntaxException(
	       		"Remove Cluster Event: Invalid event index");
        }

        // Removing the only event sets the list to null rather than to an empty array, and returns
        // before the exit log line.
        if (clusterEventList.length == 1)
	{
            clusterEventList = null;
	    return;
        }
	ClusterEvent[] list = new ClusterEvent[clusterEventList.length-1];
        int k = 0;         // index for new list of  cluster event
        for (int i = 0; i < clusterEventList.length; i++)
	{
            if (i != a) 
	        list[k++] = clusterEventList[i];
        }
        clusterEventList = list;
	DRCmdDebug.log("ContinentalCluster.removeClusterEvent: exiting");
	return;
    }

    /**
     * Writes the CONTINENTAL_CLUSTER_NAME line and then each cluster's section; recovery groups
     * and events are not written here. With no cluster list, it throws after the name line has
     * already gone to out.
     */
    public void write(Writer out)
	throws IOException, SyntaxException
    {
	DRCmdDebug.log("ContinentalCluster.write: starting");
	out.write("CONTINENTAL_CLUSTER_NAME        "+name+"\n\n");

	if (clusterList != null)
	{
            for (int i = 0; i < clusterList.length; i++)
                clusterList[i].write(out);
	}
	else
	{
                String err = " No Cluster in the Continental Cluster";
                throw new SyntaxException(err);
	}
	DRCmdDebug.log("ContinentalCluster.write: exiting");
    }
   
    //
    // check the validity of cluster names within all dr_cc_event specifications
    //
    private void checkCCEventList()
    throws SyntaxException
    {
	// For each event, rejects a cluster that monitors itself and requires the monitoring cluster
	// to be in clusterList; the monitored cluster's name is not looked up here. Event names are
	// upper-cased only for the messages.
	String monitoringClusterName, monitoredClusterName, monitoredEvent;
	boolean found = false;
        for (int i = 0; i < clusterEventList.length; i++)
	{       found = false;
		monitoringClusterName = clusterEventList[i].getMonitoringClusterName();
                monitoredClusterName = clusterEventList[i].getMonitoredClusterName();
		monitoredEvent = clusterEventList[i].getMonitoredEvent();
	   // check for monitoring itself condition
		if (monitoredClusterName.equals(monitoringClusterName))
                        throw new SyntaxException(
                        "Cluster \""+monitoredClusterName+
			"\" Cannot monitor itself for the event \""+
			monitoredEvent.toUpperCase()+"\"");
	   // Validate monitoringClusterName
                for (int j = 0; j < clusterList.length; j++)
		{
                      if (clusterList[j].getName().equals(monitoringClusterName)) 
		      {  found = true;
			 break;
		      } 
		}
	        if (!found)	
                        throw new SyntaxException(
			" Cluster \""+monitoringClusterName+"\""+
			" defined to monitor  cluster \""+
			monitoredClusterName+"\" for \""+
			monitoredEvent.toUpperCase()+"\""+
			" Event is not a valid member "+
			" of this Continentalcluster");
	}
    }
}
