/*
 * Reads, range-checks and writes back the MONITOR_INTERVAL entry. Helper.parseTime turns the text
 * into a number and Helper.formTime turns it back. parseTemplate and setValue both bound the value
 * by MIN_POLLING_INTERVAL and MAX_POLLING_INTERVAL, but only parseTemplate lets debug mode skip
 * that bound.
 */
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

class PollingInterval extends ContclObject {
    protected int value;
    protected int lineNumber;

    /** For debugging. */
    public void dump() {
        DRCmdDebug.log("PollingInterval.dump: value=" + value);
    }

    /**
     * Parses the monitor interval; values outside 30..300 seconds are
     * only accepted in debug mode.
     */
    public boolean parseTemplate(LineNumberReader config)
        throws IOException, SyntaxException {

        // Clearing first means a missing entry leaves the value at 0 rather than a value from an
        // earlier parse.
        value = 0;
        String tmp = Helper.parseLine(config, "MONITOR_INTERVAL");
        if (tmp == null) {
            return false;
        }

        try {
            value = Helper.parseTime(tmp);
        }
        catch (SyntaxException e) {
            // Errors from Helper.parseTime are rethrown with the current line number appended,
            // keeping their original text.
            throw new SyntaxException(e.getMessage() +
                                      " at line " +
                                      config.getLineNumber());
        }
        if (value < MIN_POLLING_INTERVAL ||
            value > MAX_POLLING_INTERVAL) {
            // When DRCmdDebug.isDebug() is true, an out-of-range interval is kept instead of
            // rejected.
            if (!DRCmdDebug.isDebug()) {
                throw new SyntaxException("MONITOR_INTERVAL" +
                                          " must be in the range from " +
                                          MIN_POLLING_INTERVAL +
                                          " seconds to " + 
                                          MAX_POLLING_INTERVAL +
                                          " seconds at line " +
                                          config.getLineNumber());
            }
        }
        // The line number is the reader's count after the entry was consumed.
        lineNumber = config.getLineNumber();
        DRCmdDebug.log("MONITOR_INTERVAL" + "=" + value);
        return true;
    }

    public int getValue() {
        return value;
    }
        
    /**
     * Unlike parseTemplate, this check has no debug exemption, and on failure the stored value is
     * left unchanged.
     */
    public void setValue(int value) throws SyntaxException {
        if (value < MIN_POLLING_INTERVAL || 
            value > MAX_POLLING_INTERVAL) {
            throw new SyntaxException("\"" + value + 
                                      "\" is out of interval range.");     
        }

        this.value = value;
    }

    public void write(Writer config) 
      throws IOException, SyntaxException {
        
        DRCmdDebug.log("PollingInterval.write: " + "starting");

        // Helper.formTime can throw SyntaxException, which is why this method declares it.
        config.write("        " + "MONITOR_INTERVAL" + 
                     "        " + Helper.formTime(value) + "\n");

        DRCmdDebug.log("PollingInterval.write: " + "exiting");
    }
}
