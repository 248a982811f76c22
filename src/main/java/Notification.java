/*
 * Reads, validates, stores and re-emits one NOTIFICATION entry: a header line with a type word and
 * an optional target, followed by a line holding a double-quoted message. parseTemplate checks the
 * type against NOTIFICATION_TYPES. For CONSOLE_TYPE_INDEX and SYSLOG_TYPE_INDEX types it forbids a
 * target, and for every other type it requires one. applyConfiguration turns the stored fields
 * into two insert statements passed to Helper.addEntry: a message entity and a connection tying
 * the container to it. write prints the fields back in the header-plus-message layout
 * parseTemplate reads, so parseTemplate or setNotification must fill the fields before either
 * method runs.
 */
import com.hp.cmomc.CMConnection;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

class Notification extends ContclObject {
    protected String type;
    protected String target;
    protected String message;

    /**
     * Stores the values as given, without the type, target and length checks that parseTemplate
     * applies.
     */
    public void setNotification(String type, String target, String message) {
        this.type = type;
        this.target = target;
        this.message = message;
    }

    /** For debugging. */
    public void dump() {
        DRCmdDebug.log("Notification.dump: type=" + type);
        if (target != null) {
            DRCmdDebug.log("Notification.dump: target=" + target);
        }

        if (message != null) {
            DRCmdDebug.log("Notification.dump: message=" + message);
        }
    }

    public boolean parseTemplate(LineNumberReader config) 
        throws IOException, SyntaxException {
        DRCmdDebug.log("Notification.parseTemplate: " + "starting");
        String tmp;
        try {
            // Running out of input before a header ends the whole parse with DoneException, while
            // a null line is only reported as false with no field changed.
            tmp = Helper.parseLine(config, "NOTIFICATION");
        }
        catch (EOFException e) {
            throw new DoneException();
        }
        if (tmp == null) {
            return false;
        }

        // parse out type
        int i = 0;
        // Finds the first whitespace character, for example "abc  xyz " gives i = 3, type "abc"
        // and target "xyz" after trimming.
        for (/*NOTHING*/; i < tmp.length(); i++) {
            if (Character.isWhitespace(tmp.charAt(i))) {
                break;
            }
        }
        if (i < tmp.length()) {
            type = tmp.substring(0, i);
            target = tmp.substring(i);
            target = target.trim();
            // A header followed only by blanks counts as having no target.
            if (target.length() == 0) {
                target = null;
            }
        }
        else {
            type = tmp;
        }
        // Upper-casing first means the equals lookup below matches only NOTIFICATION_TYPES entries
        // spelled in upper case, and write later prints this upper-cased form.
        type = type.toUpperCase();

        // validate type and then parse target/message
        for (i = 0; i < NOTIFICATION_TYPES.length; i++) {
            if (type.equals(NOTIFICATION_TYPES[i])) {
                break;
            }
        }
        // i equals the array length only when the search loop ran to the end without a match.
        if (i >= NOTIFICATION_TYPES.length) {
            throw new SyntaxException("Invalid notification type \"" +
                                      type + "\" specified at line " + 
                                      config.getLineNumber());
        }
        else if (type.equals(NOTIFICATION_TYPES[CONSOLE_TYPE_INDEX])
                 || type.equals(NOTIFICATION_TYPES[SYSLOG_TYPE_INDEX])) {
            if (target != null) {
                throw new SyntaxException("There shouldn't be a target after " +
                                          type + " at line " +
                                          config.getLineNumber());
            }
        }
        else {
            if (target == null) {
                throw new SyntaxException("Expected a target for " + type +
                                          " at line " +
                                          config.getLineNumber());
            }
        }

        // parse out the message
        try {
            // The message must be on the next line, and both end of input and a null line are
            // reported as a missing message.
            tmp = Helper.in(config);
        }
        catch (EOFException e) {
            throw new SyntaxException("Expected a message following "+
                                      type + " type at line " +
                                      config.getLineNumber());
        }
        if (tmp == null) {
            throw new SyntaxException("Expected a message following "+
                                      type + " type at line " +
                                      config.getLineNumber());
        }

        tmp = tmp.trim();
        // Requires at least the two quote characters, so "\"disk full\"" yields the message disk
        // full, while a bare quoted pair "\"\"" yields an empty message, which is accepted.
        if (tmp.length() < 2 || tmp.charAt(0) != '"' || tmp.charAt(tmp.length() - 1) != '"'){
            throw new SyntaxException("Expected a message enclosed by " +
                                      "'\"' at line " + config.getLineNumber());
        }
        message = tmp.substring(1, tmp.length() - 1);
        // The limit applies after the quotes are removed, so a message of exactly MAX_MESSAGE_LEN
        // characters passes.
        if (message.length() > MAX_MESSAGE_LEN) {
            throw new SyntaxException("\"" + message + "\" contains more than " +
                                      MAX_MESSAGE_LEN + " characters at line " +
                                      config.getLineNumber());
        }
        DRCmdDebug.log("NOTIFICATION=" + type + "/" + target);
        DRCmdDebug.log("Message=" + message);
        DRCmdDebug.log("Notification.parseTemplate: " + "exiting");
        return true;
    }

    public void applyConfiguration(String containerId, 
                                   CMConnection[] sessions) 
        throws Exception {
        
        DRCmdDebug.log("Notification.applyConfiguration: " + "starting");
      
        // A quote or backslash in the message is escaped, so that it stays inside the literal.
        String quoted = message.replace("\\", "\\\\").replace("\"", "\\\"");
        // The id joins the container id, type, target and escaped message with no separators, so
        // two notifications differing in any of these get different ids, and the same id is reused
        // as objectId2 in the connection row.
        String entityId = "DRNotificationMessage" + ":" + containerId + 
            type + target + quoted;
        
        String stmt = "insert "  + "DRNotificationMessage" + 
            " (id" +
            ", dataVersion" + 
            ", userComment" + 
            ", notificationType" + 
            ", notificationDestination" +
            ") values (" +
            "\"" + entityId + "\"" + 
            ", 0" +
            ", \"" + quoted + "\"" +
            ", \"" + type.toLowerCase() + "\"" +
            ", \"" + target + "\"" + ")"; 
        

        DRCmdDebug.log("Notification.applyTemplate: " + stmt);
        // The message row is added before the connection row that refers to its id.
        Helper.addEntry(sessions, stmt);
        
        // establish connection
        stmt = "insert " + "DRConditionNotificationConnection" + 
            " (id" + 
            ", dataVersion" +
            ", objectId1" + 
            ", objectId2" +
            ") values (" +
            "\"" + "DRConditionNotificationConnection" + ":" + 
            containerId + entityId + "\"" + 
            ", 0" + 
            ", \"" + containerId + "\"" + 
            ", \"" + entityId + "\"" + ")";
        

        // The connection id is its table prefix, a colon, the container id and the message entity
        // id, so it is tied to exactly one message entity.
        DRCmdDebug.log("Notificaiton.applyTemplate: " + stmt);
        Helper.addEntry(sessions, stmt);
        DRCmdDebug.log("Notification.applyConfiguration: " + "exiting");
    }

    /**
     * Writes the indented header and then the message on its own line wrapped in quotes, mirroring
     * what parseTemplate expects.
     */
    public void write(Writer config) 
      throws IOException{

      DRCmdDebug.log("Notification.write: " + "starting");
      if (target != null)
      {
        config.write("                " + "NOTIFICATION" + 
                      "   " + type + "  " + target + "\n");
      }
      else
      {
        config.write("                " + "NOTIFICATION" + 
                      "   " + type + "\n");
      }
      config.write("                \"" + message + "\"" + "\n");

      DRCmdDebug.log("Notification.write: " + "exiting");
    }
}
