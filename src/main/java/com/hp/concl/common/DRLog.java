package com.hp.concl.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Log of one area of the product, kept in LOG_DIR/<area>.log. Levels: 1 fatal, 2 error,
 * 3 warning, 4 what the user is told, 5 trace. With log-to-out, levels 1 to 4 are also printed
 * on standard output.
 */
public class DRLog
{
   private static final String LOG_DIR = "/var/adm/cmconcl";
   private static final String levelNames[] =
      {"", "FATAL", "ERROR", "WARNING", "INFO", "TRACE"};
   private static final String outPrefixes[] =
      {"", "FATAL: ", "ERROR: ", "WARNING: ", ""};

   private static String area = "cc";
   private static String category = area;
   private static boolean logToOut = false;

   public static void setArea(String newArea)
   {
      area = newArea;
   }

   public static void setLogToOut(boolean toOut)
   {
      logToOut = toOut;
   }

   /** Messages are filed under the area's name. */
   public static void setDefaultCategory()
   {
      category = area;
   }

   public static void clearLogFile()
   {
      write(null, false);
   }

   public static void log(int level, String message)
   {
      if (logToOut && level >= 1 && level <= 4) {
	 System.out.println(outPrefixes[level] + message);
      }
      write(new Date() + " " + levelNames[level] + " " + category + ": " + message, true);
   }

   public static void log(int level, String message, String detail)
   {
      log(level, message + ": " + detail);
   }

   public static void logException(int level, Exception e, String message)
   {
      log(level, message + ": " + e.getMessage());
      log(5, e.toString());
   }

   private static synchronized void write(String line, boolean append)
   {
      try {
	 File dir = new File(LOG_DIR);
	 dir.mkdirs();
	 PrintWriter out =
	    new PrintWriter(new FileWriter(new File(dir, area + ".log"), append));
	 if (line != null) {
	    out.println(line);
	 }
	 out.close();
      } catch (IOException e) {
	 // The log file is a record only; a command goes on without it.
      }
   }
}
