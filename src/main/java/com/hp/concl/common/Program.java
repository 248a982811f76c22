package com.hp.concl.common;

/**
 * Ends a command that cannot go on.
 */
public class Program
{
   public static void abort(Exception e, String message)
   {
      DRLog.logException(1, e, message);
      System.exit(1);
   }

   public static void assert_(boolean condition, String message)
   {
      if (!condition) {
	 DRLog.log(1, message);
	 System.exit(1);
      }
   }
}
