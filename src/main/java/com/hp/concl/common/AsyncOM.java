/*
 * Runs SQL statements on one node's object manager through a single connection that is opened,
 * authenticated and then kept. execSQL is synchronized, so threads that share an AsyncOM use that
 * connection one at a time, and only the first call opens it.
 */
package com.hp.concl.common;

import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;
import com.hp.cmomc.CMHostBasedAuthenProvider;
import com.hp.cmomc.CMInstanceTable;

/**
 * The object manager of one node, at address:PROBE_PORT. The connection is opened when it is
 * first used.
 */
public class AsyncOM
{
   private static final String PRIVATE_PROBE_PORT = "5303";

   private String address;
   private CMConnection connection;

   public AsyncOM(String address)
   {
      this.address = address;
   }

   public String getAddress()
   {
      return address;
   }

   synchronized CMInstanceTable execSQL(String statement) throws Exception
   {
      if (connection == null) {
	 // The port comes from the PROBE_PORT system property and falls back to PRIVATE_PROBE_PORT
	 // when the property is unset.
	 CMConnection conn = new CMConnection(address + ":" +
	    System.getProperty("PROBE_PORT", PRIVATE_PROBE_PORT));
	 conn.getAuthentication(new CMHostBasedAuthenProvider(), null);
	 // The field is set only after authentication returns, so a failed open leaves it null and the
	 // next call tries again.
	 connection = conn;
      }
      return new CMContext().execSQL(connection, statement);
   }
}
