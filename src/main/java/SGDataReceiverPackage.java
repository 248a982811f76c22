/*
 * Represents the DATA_RECEIVER_PACKAGE entry of a recovery group. parseTemplate reads the entry
 * through the SGPackage helper and registers it with SGPackage.addPackage only when parsing
 * succeeded. RoleSwitch moves this package to the old primary cluster during a swap.
 */
import java.io.IOException;
import java.io.LineNumberReader;

class SGDataReceiverPackage extends SGPackage {

  //***********************************************************************
  // public SGDataReceiverPackage()
  //***********************************************************************
  public SGDataReceiverPackage() {

    super("DATA_RECEIVER_PACKAGE");

  }

  //***********************************************************************
  // public boolean parseTemplate(LineNumberReader asciiFile)
  //***********************************************************************
  public boolean parseTemplate(LineNumberReader asciiFile) 
         throws IOException, SyntaxException { 

    boolean rc = parseTemplateHelper(asciiFile, "DATA_RECEIVER_PACKAGE");

    if (rc) SGPackage.addPackage(this, asciiFile);

    // Logged whether or not the entry was found.
    DRCmdDebug.log("DATA_RECEIVER_PACKAGE=" + clusterName + "/" + name);

    return rc;

  }

}
