/*
 * Holds one recovery group: a name, a required primary package and recovery package, and an
 * optional data sender package and data receiver package. parseTemplate reads them in a fixed
 * order: name, primary, sender, recovery, receiver. Each optional package that fails to parse is
 * dropped and the reader is rewound. sematicCheck validates each package and requires the sender
 * to share the primary's cluster and the receiver to share the recovery package's cluster.
 * applyConfiguration inserts the group and its containment link, sets id, and then lets the
 * primary and recovery packages add their own rows before adding the optional replication and
 * data-dependency links. write prints the parts back in parse order.
 */
import com.hp.cmomc.CMConnection;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;

class RecoveryGroup extends ContclObject {
    /**
     * Passed to the primary and recovery packages' applyConfiguration to rank them within the
     * group.
     */
    protected static final int PRIMARYGROUP_PRIORITY = 1;
    protected static final int RECOVERYGROUP_PRIORITY = 2;

    protected static final int MAX_RECOVERY_GROUP = 74;

    protected String name;
    protected int lineNumber;
    protected SGPrimaryPackage primaryPackage;
    protected SGRecoveryPackage recoveryPackage;
    protected SGDataSenderPackage dataSenderPackage;
    protected SGDataReceiverPackage dataReceiverPackage;
    /**
     * Null until applyConfiguration sets it to the group's entity id, which the later statements
     * in that method depend on.
     */
    protected String id;

    public String getName() {
        return name;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /** For debugging. */
    public void dump() {
        DRCmdDebug.log("RecoveryGroup.dump: name=" + name);
        if (primaryPackage != null) {
            primaryPackage.dump();
        }
        if (recoveryPackage != null) {
            recoveryPackage.dump();
        }
        if (dataSenderPackage != null) {
            dataSenderPackage.dump();
        }
        if (dataReceiverPackage != null) {
            dataReceiverPackage.dump();
        }
    }

    public boolean parseTemplate(LineNumberReader config) 
        throws IOException, SyntaxException {
        name = Helper.parseLine(config, "RECOVERY_GROUP_NAME");
        // A null name is reported as false before any package field is touched.
        if (name == null) {
            return false;
        }
        lineNumber = config.getLineNumber();
        primaryPackage = new SGPrimaryPackage();
        // The return value is ignored for the two required packages, so only the optional ones are
        // dropped on failure.
        primaryPackage.parseTemplate(config);
        dataSenderPackage = new SGDataSenderPackage();
        if (!dataSenderPackage.parseTemplate(config)) {
            dataSenderPackage = null;
            // LineNumberReader.reset returns the reader to its most recent mark, restoring the
            // line count too, so the recovery package parse sees the lines the failed attempt
            // consumed; without a prior mark reset throws IOException.
            config.reset();
        }
        recoveryPackage = new SGRecoveryPackage();
        recoveryPackage.parseTemplate(config);
        dataReceiverPackage = new SGDataReceiverPackage();
        if (!dataReceiverPackage.parseTemplate(config)) {
            dataReceiverPackage = null;
            // The same rewind applies after a failed receiver attempt, so whatever follows the
            // group is read from the marked position.
            config.reset();
        }
        DRCmdDebug.log("RECOVERY_PACKAGE" + "=" + name);
        return true;
    }

    public void sematicCheck(CMConnection[] sessions) throws Exception {
        // Every present package is checked on its own before its cluster is compared, so package
        // errors surface before cluster mismatches.
        primaryPackage.sematicCheck(sessions);
        if (dataSenderPackage != null) {
            dataSenderPackage.sematicCheck(sessions);
            if (!primaryPackage.getClusterName().
                equals(dataSenderPackage.getClusterName())) {
                throw new SyntaxException("PrimaryPackage " + "\"" +
                                          primaryPackage.clusterName + "\\" +
                                          primaryPackage.name + "\" and " +
                                          "DataSenderPackage " +
                                          "\"" + dataSenderPackage.clusterName +
                                          "\\" + dataSenderPackage.name + 
                                          " should be configured on the same " + 
                                          "cluster");
            }
        }
        recoveryPackage.sematicCheck(sessions);
        if (dataReceiverPackage != null) {
            dataReceiverPackage.sematicCheck(sessions);
            // A receiver must sit on the same cluster as the recovery package, mirroring the
            // sender-versus-primary rule above.
            if (!recoveryPackage.clusterName.equals(dataReceiverPackage.clusterName)) {
                throw new SyntaxException("RecoveryPackage " + "\"" +
                                          recoveryPackage.clusterName + "\\" +
                                          recoveryPackage.name + "\" and " +
                                          "DataReceiverPackage " +
                                          "\"" + dataReceiverPackage.clusterName +
                                          "\\" + dataReceiverPackage.name + 
                                          " should be configured on the same " +
                                          "cluster");
            }
        }
    }

    public String getPrimaryClusterName() {
        return primaryPackage.getClusterName();
    }

    public String getRecoveryClusterName() {
        return recoveryPackage.getClusterName();
    }
       
    public void applyConfiguration(String containerId, 
                                   CMConnection[] sessions) 
        throws Exception {
        String stmt;

        DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + "starting");

        // create DRPackageRecoveryGroup
        String entityId = "DRPackageRecoveryGroup" + ":" + containerId + name;
        
        stmt = "insert " + "DRPackageRecoveryGroup" + " (id" + 
            ", dataVersion" + 
            ", name" + ") " + 
            "values (" +
            "\"" + entityId + "\"" + 
            ", 0" +
            ", \"" + name + "\"" +  ")"; 
        
        DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + stmt);
        Helper.addEntry(sessions, stmt);
        
        // id must be set here, before the containment row and package calls below, since they all
        // refer to it.
        id = entityId;

        // establish connection between ContinentalCluster and 
        // PackageRecoveryGroup
        stmt = "insert " +
            "DRContinentalClusterPackageRecoveryGroupContainment" + " (id" +
            ", dataVersion" + 
            ", containerId" + 
            ", containeeId" + ")" + 
            " values (" +
            "\"" + "DRContinentalClusterPackageRecoveryGroupContainment" + ":" + containerId + 
            id + "\"" + 
            ", 0" + 
            ", \"" + containerId + "\"" + 
            ", \"" + id + "\"" + ")";

        DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + stmt);
        // The containment row ties the group to the container whose id was passed in.
        Helper.addEntry(sessions, stmt);
        
        // create primary package
        primaryPackage.applyConfiguration(containerId, id, 
                                   PRIMARYGROUP_PRIORITY, 
                                   sessions);
        
        // create recovery package
        recoveryPackage.applyConfiguration(containerId, id, 
                                   RECOVERYGROUP_PRIORITY, 
                                   sessions);
        
        // create replication link between data sender package and 
        // data receiver package if both exist
        if (dataSenderPackage != null && dataReceiverPackage != null) {
            // establish connections
            stmt = "insert " + "DRPackageReplicationConnection" + 
                " (id" + 
                ", dataVersion" +
                ", objectId1" + 
                ", objectId2" +
                ") values (" +
                "\"" + "DRPackageReplicationConnection" + ":" + id + "\"" +
                ", 0" +
                ", \"" + dataSenderPackage.getID() + "\"" + 
                ", \"" + dataReceiverPackage.getID() + "\"" + ")";

            // Added only when both sender and receiver exist, and its id is keyed on the group id
            // alone, giving at most one replication link per group.
            DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + stmt);
            Helper.addEntry(sessions, stmt);
        }

        // create DRPackageDataDependencyConnection
        if (dataReceiverPackage != null) {
            // establish connections
            stmt = "insert " + "DRPackageDataDependencyConnection" + 
                " (id" + 
                ", dataVersion" + 
                ", objectId1" + 
                ", objectId2" +
                ", connecteePackageName" + 
                ")" + "  " + 
                "values (" +
                "\"" + "DRPackageDataDependencyConnection" + ":" + id + "\"" + 
                ", 0" +
                ", \"" + recoveryPackage.getID() + "\"" + 
                ", \"" + dataReceiverPackage.getID() + "\"" +
                ", \"" + dataReceiverPackage.getPackageName() + "\"" + ")";
            
            DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + stmt);
            // Needs only the receiver: it links the recovery package to the receiver and also
            // records the receiver's package name.
            Helper.addEntry(sessions, stmt);
        }
        
        DRCmdDebug.log("RecoveryGroup.applyConfiguration: " + "exiting");
    }

    public void setName(String name)
    {
      // Changes only the name, and id keeps its old value until applyConfiguration runs again.
      this.name = name;
    }

    public SGPrimaryPackage getPrimaryPackage()
    {
      return primaryPackage;
    }

    public SGRecoveryPackage getRecoveryPackage()
    {
      return recoveryPackage;
    }

    public SGDataSenderPackage getDataSenderPackage()
    {
      return dataSenderPackage;
    }

    public SGDataReceiverPackage getDataReceiverPackage()
    {
      return dataReceiverPackage;
    }

    public void write(Writer config) 
      throws Exception {

      DRCmdDebug.log("RecoveryGroup.write: " + "starting");

      // The name line is written before the null checks, so a missing package still leaves this
      // line in the output when the exception is thrown.
      config.write("RECOVERY_GROUP_NAME" + "             " +
                         name + "\n");
      if (primaryPackage != null)
      {
        primaryPackage.write(config);
        if (dataSenderPackage != null)
        {
          dataSenderPackage.write(config);
        }
        if (recoveryPackage != null)
        {
          recoveryPackage.write(config);
          if (dataReceiverPackage != null)
          {
            dataReceiverPackage.write(config);
          }
          // A blank line follows each complete group, separating it from the next one.
          config.write("\n");
        }
        else
        {
          throw new SyntaxException("Internal Error: Null recovery package");
        }
      }
      else
      {
        throw new SyntaxException("Internal Error: Null primary package");
      }
      DRCmdDebug.log("RecoveryGroup.write: " + "exiting");
    }
}
