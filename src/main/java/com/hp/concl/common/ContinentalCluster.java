/*
 * Builds the continental cluster from the local node's object manager. It first reads the
 * continental cluster row. It then reads the cluster containment and communication path tables
 * once each and joins them in memory, which gives each member cluster its list of node addresses.
 * getLocalContinentalCluster passes configuration errors on to the caller and aborts the command
 * on any other failure. getNodes and getAddressesString flatten the member clusters' nodes, in
 * cluster order.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMInstance;
import com.hp.cmomc.CMInstanceTable;

import java.util.Vector;

/**
 * The continental cluster configured on the local node: its member clusters and their nodes.
 */
public class ContinentalCluster
{
   private String name;
   private String id;
   private Cluster[] clusters;

   private ContinentalCluster(String name, String id)
   {
      this.name = name;
      this.id = id;
   }

   /**
    * Reads the local node's objects. Returns null when no continental cluster is configured
    * there.
    */
   public static ContinentalCluster getLocalContinentalCluster()
      throws DRCorruptConfigurationException
   {
      try {
	 // The local node's own object manager is reached through the loopback address.
	 return readLocalContinentalCluster(new AsyncOM("127.0.0.1"));
      } catch (DRCorruptConfigurationException e) {
	 throw e;
      } catch (Exception e) {
	 Program.abort(e, "Cannot read the configuration on the local node");
	 // Program.abort exits the process, so this return is there only for the compiler.
	 return null;
      }
   }

   private static ContinentalCluster readLocalContinentalCluster(AsyncOM local)
      throws Exception
   {
      CMInstanceTable table =
	 local.execSQL("select id, name from DRContinentalCluster");
      // No row means no continental cluster is configured here, which the caller sees as null
      // rather than an error.
      if (table.size() == 0) {
	 return null;
      }
      if (table.size() > 1) {
	 throw new DRCorruptConfigurationException(
	    "More than one continental cluster is configured on the local node");
      }
      ContinentalCluster cc =
	 new ContinentalCluster((String) table.get("name"), (String) table.get("id"));

      CMInstanceTable members = local.execSQL("select containerId, containeeId, " +
	 "clusterName from DRContinentalClusterClusterContainment");
      CMInstanceTable paths = local.execSQL("select objectId1, objectId2, address " +
	 "from DRClusterCommunicationPathConnection");
      Vector clusters = new Vector();

      for (int i = 0; i < members.size(); i++) {
	 CMInstance member = members.getInstanceAt(i);
	 // Containment rows that belong to another continental cluster are skipped, not rejected.
	 if (!cc.id.equals(member.get("containerId"))) {
	    continue;
	 }
	 String clusterName = (String) member.get("clusterName");
	 Vector nodes = new Vector();
	 for (int j = 0; j < paths.size(); j++) {
	    CMInstance path = paths.getInstanceAt(j);
	    // A path belongs to this member when its first id is the continental cluster and its
	    // second is the member cluster. For example, two such paths for member X give X two node
	    // objects.
	    if (cc.id.equals(path.get("objectId1")) &&
		member.get("containeeId").equals(path.get("objectId2"))) {
	       nodes.addElement(new AsyncOM((String) path.get("address")));
	    }
	 }
	 // A member cluster with no communication path could never be reached, so the configuration is
	 // treated as corrupt.
	 if (nodes.size() == 0) {
	    throw new DRCorruptConfigurationException("Cluster " + clusterName +
	       " of continental cluster " + cc.name + " has no nodes");
	 }
	 AsyncOM nodeArray[] = new AsyncOM[nodes.size()];
	 nodes.copyInto(nodeArray);
	 // The containee id becomes the cluster's id, which findSentryDaemon compares with the
	 // clusterId column of its query.
	 clusters.addElement(new Cluster(clusterName,
	    (String) member.get("containeeId"), nodeArray));
      }
      if (clusters.size() == 0) {
	 throw new DRCorruptConfigurationException("Continental cluster " +
	    cc.name + " has no member clusters");
      }
      cc.clusters = new Cluster[clusters.size()];
      clusters.copyInto(cc.clusters);
      return cc;
   }

   public String getName()
   {
      return name;
   }

   public String getId()
   {
      return id;
   }

   public Cluster[] getClusters()
   {
      return clusters;
   }

   /** Every node of every member cluster. */
   AsyncOM[] getNodes()
   {
      Vector nodes = new Vector();
      for (int i = 0; i < clusters.length; i++) {
	 AsyncOM clusterNodes[] = clusters[i].getNodes();
	 for (int j = 0; j < clusterNodes.length; j++) {
	    nodes.addElement(clusterNodes[j]);
	 }
      }
      AsyncOM nodeArray[] = new AsyncOM[nodes.size()];
      nodes.copyInto(nodeArray);
      return nodeArray;
   }

   /** Every node address, space-separated. */
   public String getAddressesString()
   {
      AsyncOM nodes[] = getNodes();
      String addresses = "";
      for (int i = 0; i < nodes.length; i++) {
	 // A space goes before every address except the first, so two nodes a and b give "a b" with no
	 // trailing space.
	 addresses += (i == 0 ? "" : " ") + nodes[i].getAddress();
      }
      return addresses;
   }
}
