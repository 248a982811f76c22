/*
 * Holds the cluster domain name from a CLUSTER_DOMAIN line, stored with a leading dot that write
 * strips again so the template text round-trips: a line value of example is held as .example and
 * written back as example.
 */
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

/** Class for the cluster domain name */
class ClusterDomain extends ContclObject {
    protected String    name;      // Cluster domain name
    protected int       lineNumber;   // Line number where the name was parsed

    public void dump () {
        DRCmdDebug.log("ClusterDomain.dump: name=" + name);
    }

    public boolean parseTemplate(LineNumberReader stream)
        throws IOException, SyntaxException {

        name = Helper.parseLine(stream, "CLUSTER_DOMAIN");
        if (name == null) { return(false); }
        // Adds the dot only when missing, so .example stays .example rather than becoming
        // ..example.
        if (!name.startsWith ("."))
            name = "." + name;
        lineNumber = stream.getLineNumber();
        DRCmdDebug.log("CLUSTER_DOMAIN" + "=" + name);
        return(true);
    }

    public String getName() { return(name); }

    /**
     * Applies the same leading-dot rule as parseTemplate but leaves lineNumber untouched.
     */
    public void setName(String name) {
        //
        // Notes: Cluster domain names always start with "."
        //
        if (!name.startsWith ("."))
            this.name = "." + name;
        else this.name = name;
    }

    public void write(Writer stream) throws IOException {
        DRCmdDebug.log("ClusterDomain.write: starting");
        // Strips exactly one leading dot, reversing what parseTemplate and setName add.
        if (name.startsWith (".")) {
            stream.write("        CLUSTER_DOMAIN          " + 
                         name.substring (1) + "\n");
        }
        else {
            stream.write("        CLUSTER_DOMAIN          " + 
                         name + "\n");
        }
        DRCmdDebug.log("ClusterDomain.write: exiting");
    }
}
