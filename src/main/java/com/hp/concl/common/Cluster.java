package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

/**
 * A member cluster of a continental cluster, with the addresses of its nodes.
 */
public class Cluster
{
   // Where each cluster's monitor package (DRSentryPackageConnection) stands on each node.
   private static final String sentryQuery =
      "select DRSentryPackageConnection.objectId1 as clusterId, " +
      "SGPackageNodeConnection.status as status, CMNode.name as nodeName " +
      "from DRSentryPackageConnection, SGPackageNodeConnection, CMNode " +
      "where SGPackageNodeConnection.objectId1 = DRSentryPackageConnection.objectId2 " +
      "and SGPackageNodeConnection.objectId2 = CMNode.id";

   private String name;
   private String id;
   private AsyncOM[] nodes;

   Cluster(String name, String id, AsyncOM[] nodes)
   {
      this.name = name;
      this.id = id;
      this.nodes = nodes;
   }

   public String getName()
   {
      return name;
   }

   AsyncOM[] getNodes()
   {
      return nodes;
   }

   /**
    * Returns the node on which the cluster's monitor package, which runs the sentry daemon, is
    * up, as the cluster's reachable nodes tell it; null when it is up nowhere.
    */
   public AsyncOM findSentryDaemon()
   {
      Operation answers[] = new Operation(sentryQuery).run(nodes, 20000L);

      for (int i = 0; i < answers.length; i++) {
	 CMInstanceTable table = answers[i].getResultTable();
	 for (int j = 0; table != null && j < table.size(); j++) {
	    CMInstance row = table.getInstanceAt(j);
	    if (id.equals(row.get("clusterId")) && "up".equals(row.get("status"))) {
	       String nodeName = (String) row.get("nodeName");
	       for (int k = 0; k < nodes.length; k++) {
		  if (nodes[k].getAddress().equals(nodeName) ||
		      nodes[k].getAddress().startsWith(nodeName + ".")) {
		     return nodes[k];
		  }
	       }
	       return new AsyncOM(nodeName);
	    }
	 }
      }
      return null;
   }
}
