/*
 * Command-line entry point. It sends the default CMLog to standard output and resolves the probe
 * port from the PROBE_PORT system property, falling back to "5303". The port is stored in the
 * static PROBEPORT with a leading colon. args[0] picks one of four commands, each built from the
 * full argument array, and the process exits with that command's execute() result. Every failure
 * is caught, its message is printed with "ERROR:" added only in debug mode, and the exit status is
 * 1.
 */
import com.hp.cmomc.CMLog;
import com.hp.cmomc.CMProviderException;
import com.hp.cmomc.CMSecurityException;

import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

class DRCmd {
  public static final String PRIVATEPROBEPORT = "5303";
  public static String PROBEPORT;

  public static void main(String[] args) throws Exception {
    try {
      CMLog.setDefault(new CMLog(new OutputStreamWriter(System.out)));

      // PROBEPORT comes from the PROBE_PORT system property, not from
      // the command-line arguments.
      PROBEPORT = System.getProperty("PROBE_PORT");
      if (PROBEPORT == null) {
        PROBEPORT = PRIVATEPROBEPORT;
      }
      // e.g. with no property set PROBEPORT becomes ":5303".
      PROBEPORT = ":" + PROBEPORT;

      // An empty argument list exits with status 1 before any command is built.
      if (args.length < 1) {
        System.out.println("ERROR: Incorrect number of arguments.");
        System.exit(1);
      }

      CmContcl cmContcl;
      if (args[0].equals("cmqueryconcl")) {
	    cmContcl = new CmQueryContcl(args);
      } else if (args[0].equals("cmcheckconcl")) {
	    cmContcl = new CmCheckContcl(args);
      } else if (args[0].equals("cmapplyconcl")) {
	    cmContcl = new CmApplyContcl(args);
      } else if (args[0].equals("cmswitchconcl")) {
	    cmContcl = new CmSwitchContcl(args);
      } else {
	    System.out.println("ERROR: unknown command \"" + args[0]  + "\".");
	    System.exit(1);
	    // System.exit returns nothing the compiler knows about, so this return is needed for
	    // cmContcl to count as definitely assigned below.
	    return;
      }

      // Logged after the command is built, so this output shows only if debug mode is on by then.
      DRCmdDebug.log("DRCmd.main: PROBE_PORT=" + PROBEPORT);
      for (int i = 0; i < args.length; i++) {
	    DRCmdDebug.log("DRCmd.main: args[" + i + "]=" + args[i]);
      }

      System.exit(cmContcl.execute());
    } catch(SyntaxException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: " + e.getMessage() + ".");
      } else {
        System.out.println("\n" + e.getMessage() + ".");
      }

      System.exit(1);
    } catch(FileNotFoundException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: Can't open file " +
        e.getMessage() + ".");
      } else {
        System.out.println("\nCan't open file " + e.getMessage() + ".");
      }

      System.exit(1);
    } catch(UnknownHostException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: Can't connect to host \"" + e.getMessage()
          + "\".");
      } else {
        System.out.println("\nCan't connect to host \"" + e.getMessage()
          + "\".");
      }

      System.exit(1);
    } catch(NoRouteToHostException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: Can't connect to host \"" + e.getMessage()
          + "\".");
      } else {
        System.out.println("\nCan't connect to host \"" + e.getMessage()
          + "\".");
      }

      System.exit(1);
    } catch (ConnectException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: " + e.getMessage());
      } else {
        System.out.println("\n" + e.getMessage());
      }

      System.exit(1);
    } catch(CMProviderException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: " + e.getMessage());
      } else {
        System.out.println("\n" + e.getMessage());
      }

      System.exit(1);
    } catch(CMSecurityException e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: " + e.getMessage());
      } else {
        System.out.println("\n" + e.getMessage());
      }

      System.exit(1);
    } catch(Exception e) {
      if (DRCmdDebug.isDebug()) {
        System.out.println("\nERROR: " + e.getMessage());
      } else {
        System.out.println("\n" + e.getMessage());
      }

      e.printStackTrace();
      System.exit(1);
    }
  }
}
