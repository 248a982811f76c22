/*
 * Removes the continental cluster configuration from this node and, where the configuration is
 * consistent, from the other nodes that share it. main loads the local configuration and stops if
 * any cluster reports a sentry daemon. It then queries each node for its continental cluster name
 * and id, which fills the static deleteNodes, badIdNodes and missingNodes state. The -f flag and
 * yes/no prompts then either keep that node list or narrow it to the local node. deleteAllObjects
 * then issues a delete for every schema class on the chosen nodes, dropping each node that fails.
 * The process exits with 1 on refusal, a declined prompt or a delete error, and 0 otherwise.
 */
package com.hp.concl.deleteconcl;

import com.hp.concl.common.AsyncOM;
import com.hp.concl.common.CCSchemaObject;
import com.hp.concl.common.Cluster;
import com.hp.concl.common.CommandLine;
import com.hp.concl.common.ContinentalCluster;
import com.hp.concl.common.DRCorruptConfigurationException;
import com.hp.concl.common.DRLog;
import com.hp.concl.common.DeleteOperation;
import com.hp.concl.common.Program;
import com.hp.concl.common.StringPropertyQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class CmDeleteConcl
{
   /**
    * verboseOption and forceOption are read from this array by index, so its order fixes which
    * flag is which.
    */
   private static final String options[] = {"-v", "-f"};
   private static final String verboseOption = options[0];
   private static final String forceOption = options[1];
   private static final String usageString = "USAGE:\n\tcmdeleteconcl [-v] [-f]";
   private static ContinentalCluster localCC;
   /**
    * AsyncOM nodes whose configuration will be deleted: nodes reporting the local name, possibly
    * narrowed to the local node alone, or just this host when nothing was added.
    */
   private static Vector deleteNodes;
   /**
    * Stays null until the first id mismatch is recorded, and main tests for null rather than
    * emptiness.
    */
   private static Vector badIdNodes;
   /**
    * Array copy of deleteNodes handed to DeleteOperation.run; it is rebuilt whenever a node is
    * dropped.
    */
   private static AsyncOM[] nodesToDelete;
   /**
    * Space-separated addresses of nodes whose query ended in an exception; null means every node
    * answered.
    */
   private static String missingNodes;
   /**
    * A single reader on System.in serves every prompt, so input buffered by one prompt is still
    * available to the next.
    */
   private static final BufferedReader inStream =
			 new BufferedReader(new InputStreamReader(System.in));

   public static void main(String[] args)
   {

      DRLog.setArea("cc.deleteconcl");
      DRLog.setLogToOut(true);
      DRLog.clearLogFile();
      DRLog.setDefaultCategory();
      DRLog.log(5, "DeleteConcl starting");

      // Parse command line arguments
      CommandLine commandLine = new CommandLine(args, options, usageString);
      boolean verbose = commandLine.optionFound(verboseOption);
      boolean force = commandLine.optionFound(forceOption);

      deleteNodes =  new Vector();
      badIdNodes = null;  // important to set to null, not Vector
      nodesToDelete = null;


      if (verbose) {
	 DRLog.log(4,
		   "Gathering info about the local continental cluster");
      }

      // Determine difference configurations on other nodes.  If there
      // are any, ask user whether to proceed with deletion.
      // Generate vector of nodes on which to delete config
      try {
	 // This may return null or throw; either way localCC stays null, the multi-node checks below
	 // are skipped, and only this host is cleaned.
	 localCC = ContinentalCluster.getLocalContinentalCluster();
	 if (localCC == null) {
	    DRLog.log(4,
		      "There is no continental cluster configured on this node");
	    DRLog.log(4, "Continuing on the local node to remove " +
		      "any partial configuration");
	 }
      }
      catch (DRCorruptConfigurationException dce) {
	 DRLog.logException(2, dce,
			    "Detected bad local configuration data");
	 DRLog.log(4, "Continuing on the local node to remove " +
		   "any partial configuration");
      }

      if (localCC != null) {
	 // only bother getting this information if there is a local
	 // continental cluster configured here

         String clustersRunningSentryd = clustersRunningSentryd();
         if (clustersRunningSentryd != null) {
	    DRLog.log(2,
		      "The monitor package is running on cluster(s) " +
		      clustersRunningSentryd + "\nThe " +
		      "ContinentalClusters configuration cannot be " +
		      "removed until all monitor packages are halted.");
	    System.exit(1);
	 }

	 // See if there are other ccs on other nodes
	 boolean chooseLocal = false;
	 // Besides returning the name check, this call fills deleteNodes, badIdNodes and missingNodes,
	 // so every test below depends on it running first.
	 boolean allNamesAreTheSame = allCCNamesTheSame();

	 if (!allNamesAreTheSame) {
	    DRLog.log(4,
		      "The continental cluster name on some nodes does not " +
		      "match the continental\ncluster name on the local node.");
	 }
	 if (badIdNodes != null) {
	    DRLog.log(4,
		      "The configuration version on some nodes does not " +
		      "match the configuration\nversion on the local node.");
	 }

	 // Names differ but ids all agree, and more than one node reports the local name; deleteNodes
	 // holds only those matching-name nodes.
	 if (!allNamesAreTheSame &&
		    badIdNodes == null &&
		    deleteNodes.size() > 1) {
	    // DeleteAll is only safe if configuration version and
	    // continental cluster names are the same.  Otherwise
	    // configurations from two separate continental clusters
	    // might be deleted.  We know that all configuration versions
	    // are the same, so find out whether to proceed with deleteAll
	    // if the continental cluster names are different.

	    DRLog.log(4,
		      "You may choose to delete the configuration on all " +
		      "the nodes with the same\ncontinental cluster " +
		      "name, or you may choose to delete it only on the\n" +
		      "local node.");

	    if (force) {
	       DRLog.log(4,
			 "Force flag used.  Deleting ContinentalCluster " +
			 "configuration on all\nnodes with the same " +
			 "continental cluster name.");
	    }
	    else if (! getYNResponse("Would you like to delete the " +
				     "configuration on all the nodes with " +
				     "the same\ncontinental cluster name?\n\t" +
				     deleteNodeString() + "\n", true)) {
	       // Declining the all-nodes delete leads to the second, local-only prompt below instead
	       // of exiting.
	       chooseLocal = true;
	    }
	 } else if (badIdNodes != null){
	    // If there are any nodes with an id different than the local
	    // node, just delete the local node, to be on the safe side.

	    if (force) {
	       DRLog.log(4,
			 "Force flag used.  Deleting the " +
			 "ContinentalCluster configuration on the\n" +
			 "local node only.");
	       removeAllButLocalNode();

	    } else {
	       if (getYNResponse("Would you like to delete the " +
				 "configuration on the local node only?",
				 true)) {
		  DRLog.log(4, "Deleting the ContinentalCluster " +
			    "configuration on the local node only");
		  removeAllButLocalNode();
	       }
	       else {
		  System.exit(1);
	       }
	    }
	 }

	 // Declining here as well exits with 1 before anything is deleted.
	 if (chooseLocal) {
	    if (getYNResponse("Would you like to delete the " +
			      "configuration on the local node only?",
			      true)) {
	       DRLog.log(4, "Deleting the ContinentalCluster " +
			 "configuration on the local node only");
	       removeAllButLocalNode();
	    }
	    else {
	       System.exit(1);
	    }
	 }

	 // If all nodes do not respond, prompt the user for whether the
	 // continue the delete operation or not.
	 if (deleteNodes.size() > 1 && ! allNodesResponded()) {

	    // Only checked while more than one node is targeted; after narrowing to the local node,
	    // unreachable nodes no longer matter.
	    DRLog.log(3,
		      "Cannot contact the following nodes in the " +
		      "Continental Cluster: " + missingNodes);
	    if (force) {
	       DRLog.log(4,
			 "Proceeding to delete the configuration on the " +
			 "remaining nodes: " + goodNodes());
	    } else {
	       if (! getYNResponse("Would you like to delete the " +
				 "configuration on the remaining nodes: " +
				 goodNodes(), false)) {
		  System.exit(1);
	       }
	    }
	 }
      }


      // Delete the ContinentalCluster configuration on the chosen nodes.
      if (deleteAllObjects(verbose) < 0) {
	 // A negative result means at least one node failed; the other nodes may already have had some
	 // or all classes deleted.
	 DRLog.log(2,
		   "Problems detected while trying to delete the " +
		   "ContinentalClusters configuration.\n" +
		   "Please re-run this command on each node that had an error");
	 System.exit(1);
      }

      System.exit(0);
   }

   /**
    * Repeats the question until the answer is y, yes, n or no in any case. An empty line or end of
    * input takes defaultReply, and a read error exits with 1.
    */
   private static boolean getYNResponse(String question, boolean defaultReply)
   {
      String prompt;

      if (defaultReply) {
         prompt = " ([y]/n): ";
      } else {
         prompt = " (y/[n]): ";
      }

      while (true) {
	 try {
	    System.out.print(question + prompt);
	    String response = inStream.readLine();
	    // End of input yields null; taking the default here keeps the loop from re-reading a
	    // closed stream forever.
	    if (response == null) {
               if (defaultReply)
                  response = "Y";
               else
                  response = "N";
            }

	    if (response.length() == 0) {
               if (defaultReply)
                  response = "Y";
               else
                  response = "N";
            }

	    // Trimming comes after the empty check, so a line of only spaces is reported as invalid
	    // and asked again rather than taking the default. For example, " yes " becomes "YES" and
	    // returns true.
	    String originalResponse = response.trim();
	    response = originalResponse.toUpperCase();
            DRLog.log(4, "");

	    if (response.equals("N") || response.equals("NO")) {
	       return false;
	    } else if (response.equals("Y") || response.equals("YES")) {
	       return true;
	    }
	    DRLog.log(2, "Invalid response: " + originalResponse);
	 } catch (IOException e) {
	    DRLog.log(2, "Could not read response: " +
		      e.getMessage());
	    System.exit(1);
	 }
      }
   }

   /**
    * Returns 0, or -1 once any node fails. Each schema class is deleted on all remaining nodes in
    * turn. A node that fails is removed from deleteNodes, so later classes skip it, and the method
    * returns at once when no node is left.
    */
   private static int deleteAllObjects(boolean logResult)
   {
      int result = 0;

      // Empty when localCC was not found or no node reported the local name; the local host name
      // is then used as the only target.
      if (deleteNodes.size() == 0) {
	 // Only include self, just delete any objects on this node
	 String addr = null;
	 try {
	    addr = InetAddress.getLocalHost().getHostName();
	 } catch (UnknownHostException e) {
	    Program.abort(e, "Unexpected exception");
	 }
	 AsyncOM ao = new AsyncOM(addr);
	 deleteNodes.addElement(ao);
      }
      if (logResult) {
	 DRLog.log(4,
		   "Deleting the ContinentalClusters configuration on " +
		   "nodes:\n\t" + deleteNodeString());
      }

      DRLog.log(5, "deleting all objects on nodes",
			     deleteNodeString());

      nodesToDelete = new AsyncOM[deleteNodes.size()];
      deleteNodes.copyInto(nodesToDelete);

      DRLog.log(5, "Deleting the ContinentalClusters configuration" +
		" on node(s):");
      logNodesToDelete(5);

      String[] classNames = CCSchemaObject.getSchemaClassNames();

      for (int i = 0; i < classNames.length; i++) {
	 String cn = classNames[i];
	 DRLog.log(5, "Deleting class " + cn);
	 String q = "delete " + cn;

	 DeleteOperation classDelete = new DeleteOperation(q);
	 DeleteOperation[] deleteResults =
	    (DeleteOperation[]) classDelete.run(nodesToDelete,
						20000L);

	 // The array is rebuilt while iterating over deleteResults, a separate array, so this loop
	 // still visits every result of the current class.
	 for (int j = 0; j < deleteResults.length; j++) {
	    if (deleteResults[j].getException() != null) {
	       DeleteOperation dop = deleteResults[j];
	       DRLog.log(2, "Error deleting objects" +
			 " on node " + dop.getAsyncOM().getAddress() +
			 ": " +	dop.getException().getMessage());

	       deleteNodes.removeElement(dop.getAsyncOM());
	       result = -1;
	       if (deleteNodes.size() > 0) {
		  // Only carry on if there are nodes to be deleted on
		  // Recreate the nodesToDelete array
		  DRLog.log(5, "Still more nodes to delete");
		  nodesToDelete = new AsyncOM[deleteNodes.size()];
		  deleteNodes.copyInto(nodesToDelete);
	       } else {
		  DRLog.log(2, "Errors on all nodes");
		  return result;
	       }
	    }
	 }
      }
      return result;
   }

   /**
    * Resolves each address in deleteNodes to all its IP addresses and tests each reverse-resolved
    * host name with isLocalHost. The last matching node is kept, the assertion requires one match,
    * and deleteNodes is replaced by that single node. For example, if deleteNodes holds nodeA and
    * nodeB and only nodeB resolves to a local name, the list becomes [nodeB].
    */
   private static void removeAllButLocalNode()
   {
      DRLog.log(5, "removeAllButLocalNode");
      AsyncOM localNode = null;

      for (int i = 0; i < deleteNodes.size(); i++) {
	 AsyncOM ao = (AsyncOM) deleteNodes.elementAt(i);
	 try {
	    InetAddress[] addrs =
	       InetAddress.getAllByName(ao.getAddress());
	    for (int j = 0; j < addrs.length; j++) {
	       if (isLocalHost(addrs[j].getHostName())) {
		  DRLog.log(5, "The local node is "
			    + addrs[j].getHostName());
		  localNode = ao;
	       }
	    }
	 } catch (UnknownHostException e) {
	    Program.abort(e, "Unexpected exception");
	 } catch (ArrayIndexOutOfBoundsException e) {
	    Program.abort(e, "Unexpected exception");
	 }
      }
      Program.assert_(localNode != null, "No local node!");
      deleteNodes.removeAllElements();
      deleteNodes.addElement(localNode);
   }

   private static void addNodeToDelete(AsyncOM ao)
   {
      deleteNodes.addElement(ao);
   }

   /**
    * Creating the Vector lazily keeps badIdNodes null until the first mismatch, which is what main
    * tests for.
    */
   private static void addNodeWithBadId(AsyncOM ao)
   {
      if (badIdNodes == null) {
         badIdNodes = new Vector();
      }

      badIdNodes.addElement(ao);
   }

   /**
    * Joins addresses with single spaces; nothing is logged when the array is null or empty.
    */
   private static void logNodesToDelete(int level)
   {
      if (nodesToDelete != null) {
	 String nodesList = null;

	 for (int i = 0; i < nodesToDelete.length; i++) {
	    if (nodesList == null) {
		nodesList = nodesToDelete[i].getAddress();
	    } else {
	       nodesList = nodesList + " " + nodesToDelete[i].getAddress();
	    }
	 }
	 if (nodesList != null) {
	    DRLog.log(level, nodesList);
	 }
      }
   }

   /**
    * Resolves this host's name to all its addresses and compares each reverse-resolved name
    * exactly (case-sensitive) with nodeName.
    */
   private static boolean isLocalHost(String nodeName)
   {
      try {
	 InetAddress[] addrs =
	    InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
	 for (int i = 0; i < addrs.length; i++) {
	    if (addrs[i].getHostName().equals(nodeName)) {
	       return true;
	    }
	 }
      } catch (UnknownHostException e) {
	 Program.abort(e, "Unexpected exception");
      }
      return false;
   }


   /**
    * Runs the name query on every node and sorts each per-node result into one of four cases. A
    * matching name adds the node to deleteNodes and checks its id. A different name makes the
    * result false. No value and no exception means no configuration there, which also makes it
    * false. An exception marks the node missing. The result is true only when no node reported a
    * different name or an empty configuration.
    */
   private static boolean allCCNamesTheSame()
   {
      DRLog.log(5, "allCCNamesTheSame");
      boolean result = true;

      // See if there is a continental cluster configured on any other
      // machines.


      StringPropertyQuery query =
	 new StringPropertyQuery("select * from DRContinentalCluster", "name");
      query.setAllNodesNeeded(true); // Assume all reachable nodes in CC
      StringPropertyQuery[] resultArray =
	 (StringPropertyQuery[]) query.run(localCC, 20000L);

      for (int i = 0; i < resultArray.length; i++) {
	 StringPropertyQuery resultElement = resultArray[i];
	 String resultString = resultElement.nextNonNullValue();
	 if (resultString != null) {
	    // Got a real response
	    AsyncOM node = resultElement.getAsyncOM();
	    if (resultString.equals(localCC.getName())) {
	       // A node with the same name stays a delete candidate even if its id differs; the id is
	       // read from the first row of its result table.
	       addNodeToDelete(node);

	       // Make sure id is the same, too
	       if (! ((String) resultElement.getResultTable().getInstanceAt(0).get("id")).equals(
		   localCC.getId())) {
		  DRLog.log(3, "Node " + node.getAddress() +
			    " has a different configuration version " +
			    "than the local node.");
		  addNodeWithBadId(node);
	       }
	    }
	    else {
	       DRLog.log(3, "Node " + node.getAddress() +
			 " belongs to a different continental cluster " +
			 "than the local node.");
	       result = false;
	    }
	 }
	 else {
	    // Came up empty handed, figure out why

	    Exception e = resultElement.getException();
	    String address = resultElement.getAsyncOM().getAddress();
	    if (e == null) {
	       DRLog.log(3, "No continental cluster is configured on node " + address);
	       result = false;
	    }
	    else {
	       setMissing(resultElement.getAsyncOM());
	       // Timeouts are recognised by exception class name only for the log message; both
	       // branches have already marked the node missing.
	       if (e.getClass().getName().equals("java.lang.InterruptedException"))
 {
		  DRLog.log(3, "Timed out communicating with node " + address);
	       }
	       else {
		  DRLog.log(3, "Problem retrieving information from node " + address + ": " + e.getMessage());
	       }
	    }
	 }
      }
      return result;
   }

   private static boolean allNodesResponded()
   {
      DRLog.log(5, "allNodesResponded()");
      return missingNodes == null;
   }



   /**
    * Returns the space-separated names of clusters whose findSentryDaemon returned a node, for
    * example "east west", or null if none did. It exits with 1 when localCC has no clusters array.
    */
   private static String clustersRunningSentryd()
   {
      DRLog.log(5, "clustersRunningSentryd");
      String clusters = null;

      Cluster[] localClusters = localCC.getClusters();

      if (localClusters == null) {
	 DRLog.log(2, "No clusters in local continental cluster");
	 System.exit(1);
      }

      for (int i = 0; i < localClusters.length; i++) {
	 Cluster cluster = localClusters[i];
	 AsyncOM sentryd = cluster.findSentryDaemon();
	 if (sentryd != null) {
            DRLog.log(5,
		      "cmclsentryd is running on node " + sentryd.getAddress()
		      + " in cluster " + cluster.getName());
            if (clusters == null)
               clusters = cluster.getName();
            else
               clusters += " " + cluster.getName();
	 }
      }

      if (clusters == null) {
         DRLog.log(5, "cmclsentryd is not running in localCC");
      }

      return clusters;
   }

   /**
    * Skips addresses already listed, so a node appears at most once in missingNodes.
    */
   private static void setMissing(AsyncOM ao)
   {
      if (isMissing(ao)) {
	 return;
      }
      setMissing(ao.getAddress());
   }

   private static void setMissing(String addr)
   {
      DRLog.log(5, "Node " + addr + " is missing");
      if (missingNodes == null) {
	 missingNodes = addr;
      } else {
	 missingNodes = missingNodes + " " + addr;
      }
   }

   private static boolean isMissing(AsyncOM ao)
   {
      return isMissing(ao.getAddress());
   }

   /**
    * Matches by substring search over the space-separated list, not by whole address token.
    */
   private static boolean isMissing(String nodeName)
   {
      if (missingNodes == null) {
	 return false;
      }
      if (missingNodes.indexOf(nodeName) != -1) {
	 return true;

      } else {
	 return false;
      }
   }

   /**
    * Splits localCC's space-separated address string and keeps each address not marked missing;
    * returns null when localCC is null or every address is missing.
    */
   private static String goodNodes()
   {
      if (localCC == null) {
         return null;
      }

      String goodNodes = null;
      String addresses = localCC.getAddressesString();
      StringTokenizer st =
	 new StringTokenizer(addresses, " ");
      while (st.hasMoreTokens()) {
	 String address = st.nextToken();
	 if (! isMissing(address)) {
	    if (goodNodes == null) {
	       goodNodes = address;
	    } else {
	       goodNodes = goodNodes + " " + address;
	    }
	 }
      }
      return goodNodes;
   }

   /**
    * Joins addresses with newline and tab to match the "\n\t" prefix used in the prompts; returns
    * null when deleteNodes is empty.
    */
   private static String deleteNodeString()
   {
      String str = null;
      Enumeration elements = deleteNodes.elements();
      while (elements.hasMoreElements()) {
	 if (str == null) {
	    str = ((AsyncOM) elements.nextElement()).getAddress();
	 } else {
	    str = str + "\n\t" +
	       ((AsyncOM) elements.nextElement()).getAddress();
	 }
      }
      return str;
   }
}
