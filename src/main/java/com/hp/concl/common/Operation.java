package com.hp.concl.common;

import com.hp.cmomc.CMInstanceTable;

import java.lang.reflect.Array;

/**
 * One statement, run on several nodes at once. Each node gets its own copy of the operation,
 * which holds the node, and the result table or the exception it ended with.
 */
public class Operation implements Cloneable, Runnable
{
   private String statement;
   private AsyncOM asyncOM;
   private CMInstanceTable resultTable;
   private Exception exception;
   private boolean finished;

   public Operation(String statement)
   {
      this.statement = statement;
   }

   /**
    * Runs a copy of this operation on each node, each on its own thread, and waits at most
    * timeoutMillis for them all. Returns the copies, in the nodes' order, in an array of this
    * operation's own class. A copy that did not finish in time holds an InterruptedException.
    */
   public Operation[] run(AsyncOM[] nodes, long timeoutMillis)
   {
      Operation copies[] = (Operation[]) Array.newInstance(getClass(), nodes.length);
      Thread threads[] = new Thread[nodes.length];

      for (int i = 0; i < nodes.length; i++) {
	 try {
	    copies[i] = (Operation) clone();
	 } catch (CloneNotSupportedException e) {
	    throw new IllegalStateException(e);
	 }
	 copies[i].asyncOM = nodes[i];
	 threads[i] = new Thread(copies[i]);
	 threads[i].setDaemon(true);
	 threads[i].start();
      }

      long deadline = System.currentTimeMillis() + timeoutMillis;
      try {
	 for (int i = 0; i < nodes.length; i++) {
	    long left = deadline - System.currentTimeMillis();
	    if (left > 0) {
	       threads[i].join(left);
	    }
	 }
      } catch (InterruptedException e) {
	 // stop waiting: the copies not finished yet count as timed out
      }
      for (int i = 0; i < nodes.length; i++) {
	 copies[i].finish(null, new InterruptedException("Timed out after " +
	    timeoutMillis + " ms on node " + nodes[i].getAddress()));
      }
      return copies;
   }

   public void run()
   {
      try {
	 finish(asyncOM.execSQL(statement), null);
      } catch (Exception e) {
	 finish(null, e);
      }
   }

   private synchronized void finish(CMInstanceTable table, Exception e)
   {
      if (!finished) {
	 resultTable = table;
	 exception = e;
	 finished = true;
      }
   }

   public AsyncOM getAsyncOM()
   {
      return asyncOM;
   }

   public synchronized Exception getException()
   {
      return exception;
   }

   public synchronized CMInstanceTable getResultTable()
   {
      return resultTable;
   }
}
