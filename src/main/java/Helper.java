/*
 * Static helpers shared by the template parsers and commands. in reads the next line that is not
 * blank or a comment, and parseLine splits a "KEYWORD value" line. parseTime and formTime convert
 * between time phrases and seconds. addEntry and deleteEntry run one SQL statement on every
 * connection, and out and write emit message arrays.
 */
import com.hp.cmomc.CMConnection;
import com.hp.cmomc.CMContext;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Writer;

class Helper {
  public static final String MINUTE = "MINUTE";
  public static final String MINUTES = "MINUTES";
  public static final String SECOND = "SECOND";
  public static final String SECONDS = "SECONDS";
  public static final int READ_AHEAD_LIMIT = 1024;
  public static final String COMMENT_SYMBOL = "#";

  public static void out(PrintWriter out, String[] msgs) {
    for(int i = 0; i < msgs.length; i++) {
      out.println(msgs[i]);
    }
  }

  /**
   * Marks the reader before every read, so after a return the mark sits at the start of the
   * returned line and reset() re-reads it if it is within 1024 characters. Lines are trimmed
   * first, so an indented "#" still counts as a comment.
   */
  public static String in(LineNumberReader in) throws IOException {
    String line;

    while(true) {
      in.mark(READ_AHEAD_LIMIT);
      line = in.readLine();

      if(line == null) {
        return(null);
      }

      line = line.trim();

      if ( line.startsWith(COMMENT_SYMBOL) ) {
        continue;
      }

      if (line.length() == 0) {
        continue;
      }

      return(line);
    }
  }

  /**
   * Running out of input throws EOFException instead of returning null, and null means only that
   * the next line has another keyword.
   */
  public static String parseLine(LineNumberReader in, String s)
    throws IOException, SyntaxException {

    DRCmdDebug.log("Helper.parseLine: starting");

    String line = in(in);

    if (line == null) {
      throw new EOFException("Expected " + s + " after line "
        + in.getLineNumber());
    }

    if(!line.startsWith(s)) {
      return(null);
    }

    String value = line.substring(s.length());

    int valueLength = value.length();
    String trimmedValue = value.trim();
    int trimmedLength = trimmedValue.length();

    // The line is already trimmed, so only leading whitespace can shrink the value. "KEY  pkgA"
    // gives lengths 6 and 4 and returns "pkgA", while "KEY" alone or "KEYX pkgA" fails here.
    if(valueLength <= trimmedLength) {
      throw new SyntaxException("Expected a blank space and then a value " +
        "following \"" + s + "\" at line " +
        in.getLineNumber());
    }

    value = trimmedValue;
    DRCmdDebug.log("Helper.parseLine: exitting");

    return(value);
  }

  /**
   * Clears the whole table on each node in turn; the first failure names the node and rethrows,
   * and earlier nodes stay cleared.
   */
  public static void deleteEntry(CMConnection[] allConns,
    String table) throws Exception {
    DRCmdDebug.log("Helper.deleteEntry: starting");

    CMContext context = new CMContext();
    for(int i = 0; i < allConns.length; i++) {
      String sql = "delete " + table;

      DRCmdDebug.log("Helper.deleteEntry: " + sql);

      try {
        context.execSQL(allConns[i], sql);
      } catch(Exception e) {
        System.out.println("Error reported from node \"" +
          allConns[i].getServer() + "\".");
        throw e;
      }
    }

    DRCmdDebug.log("Helper.deleteEntry: exiting");
  }

  public static void addEntry(CMConnection[] allConns, String sql)
    throws Exception {

    DRCmdDebug.log("Helper.addEntry: starting");

    CMContext context = new CMContext();

    for (int i = 0; i < allConns.length; i++) {

      DRCmdDebug.log("Helper.addEntry: " + sql);

      try {
        context.execSQL(allConns[i], sql);
      } catch (Exception e) {
        System.out.println("Error reported from node \"" +
        allConns[i].getServer() + "\".");
        throw e;
      }
    }

    DRCmdDebug.log("Helper.addEntry: exiting");
  }

  /**
   * "2 MINUTES 30 SECONDS" gives 120 + 30 = 150. MINUTES is searched before MINUTE because MINUTE
   * is a prefix of it; "1 MINUTES" and "2 MINUTE" are rejected. SECOND also matches SECONDS, text
   * after it is ignored, and input with no keyword at all fails.
   */
  public static int parseTime(String s) throws SyntaxException {
    // s can be "<n> MINUTE[S] [<m> SECOND[S]]"
    // or "<m> SECOND[S]"

    int seconds;

    seconds = -1;

    s = s.toUpperCase();

    int index = s.indexOf(Helper.MINUTES);

    if(index != -1) {
      try {
        seconds = 60 * Integer.parseInt(s.substring(0, index).trim());
        // This SyntaxException is not a NumberFormatException, so it passes the catch below and
        // reaches the caller.
        if ( seconds == 60 ) {
            throw new SyntaxException("Expected keyword " + Helper.MINUTE
                    + " instead of " + Helper.MINUTES + " as specified");
        }
      } catch(NumberFormatException e) {
        throw new SyntaxException("Expected a number before " + Helper.MINUTES);
      }

      s = s.substring(index + Helper.MINUTES.length()).trim();
    } else {
      index = s.indexOf(Helper.MINUTE);

      if(index != -1) {
        try {
          seconds = 60 * Integer.parseInt(s.substring(0, index).trim());
          if ( seconds != 60 ) {
            throw new SyntaxException("Invalid keyword " + Helper.MINUTE
                    + " specified");
          }
        } catch(NumberFormatException e) {
          throw new SyntaxException("Expected a number before " + Helper.MINUTE);
        }

        s = s.substring(index + Helper.MINUTE.length()).trim();
      }
    }

    index = s.indexOf(Helper.SECOND);

    if(index != -1) {
      try {
        // -1 means no minutes were found, e.g. "45 SECONDS" starts from 0 and returns 45.
        if (seconds == -1) {
            seconds = 0;
        }

        seconds += Integer.parseInt(s.substring(0, index).trim());
      } catch(NumberFormatException e) {
        throw new SyntaxException("Expected a number before " + Helper.SECOND);
      }
    } else {
      // Minutes alone are accepted: "1 MINUTE" leaves s empty and returns 60.
      if(seconds == -1) {
        throw new SyntaxException("Expected " + Helper.SECOND);
      }
    }

    return(seconds);
  }

  /**
   * Produces text parseTime accepts: 150 gives "2 MINUTES 30 SECONDS", 60 gives "1 MINUTE " with a
   * trailing space, and 0 gives "0 SECONDS".
   */
  public static String formTime(int t)  throws SyntaxException {
    // t must not be negative.
    if ( t < 0 ) {
      throw new SyntaxException("Invalid value: seconds must be great than 0.");
    }

    String timeStr;

    // Compute minites and seconds.
    int m = t / 60;
    int s = t % 60;

    timeStr = "";

    if ( m > 0 ) {
      String number = Integer.toString(m);

      if (m == 1) {
	    timeStr = number  + " " + Helper.MINUTE + " ";
	  } else {
	    timeStr = number  + " " +  Helper.MINUTES + " ";
	 }
    }

    if ( s > 0 ) {
      String number = Integer.toString(s);
      timeStr = timeStr + number + " " + Helper.SECONDS;
    } else {
      // Whole minutes print no seconds part; only a total of zero needs explicit text.
      if ( m == 0 ) {
        timeStr = "0 SECONDS";
      }
    }

    return timeStr;

  }

  /**
   * Always ends lines with "\n", unlike out, whose println uses the platform line separator.
   */
  public static void write(Writer out, String[] msgs) throws IOException {
    for(int i = 0; i < msgs.length; i++) {
      out.write(msgs[i] + "\n");
    }
  }
}
