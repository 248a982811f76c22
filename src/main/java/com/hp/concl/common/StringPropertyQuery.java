package com.hp.concl.common;

import com.hp.cmomc.CMInstanceTable;

/**
 * A query for one string property, run on several nodes at once.
 */
public class StringPropertyQuery extends Operation
{
   private String property;
   private boolean allNodesNeeded = false;
   private int nextRow = 0;

   public StringPropertyQuery(String query, String property)
   {
      super(query);
      this.property = property;
   }

   /** With true, every node is asked; else one node that answers is enough. */
   public void setAllNodesNeeded(boolean needed)
   {
      allNodesNeeded = needed;
   }

   /** Runs the query on the nodes of the continental cluster. */
   public Operation[] run(ContinentalCluster cc, long timeoutMillis)
   {
      Operation results[] = run(cc.getNodes(), timeoutMillis);
      for (int i = 0; !allNodesNeeded && i < results.length; i++) {
	 if (results[i].getException() == null) {
	    return new StringPropertyQuery[] {(StringPropertyQuery) results[i]};
	 }
      }
      return results;
   }

   /** The property's next non-null value in this node's rows, or null when there is none. */
   public String nextNonNullValue()
   {
      CMInstanceTable table = getResultTable();
      while (table != null && nextRow < table.size()) {
	 Object value = table.getInstanceAt(nextRow++).get(property);
	 if (value != null) {
	    return value.toString();
	 }
      }
      return null;
   }
}
