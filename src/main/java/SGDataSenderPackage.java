/*
 * Represents the DATA_SENDER_PACKAGE entry of a recovery group. parseTemplate reads the entry
 * through the SGPackage helper and registers it with SGPackage.addPackage only on success.
 * RoleSwitch refuses to swap a group that has this package.
 */
import java.io.IOException;
import java.io.LineNumberReader;

class SGDataSenderPackage extends SGPackage {

  //***********************************************************************
  // public SGDataSenderPackage()
  //***********************************************************************
  public SGDataSenderPackage() {

    super("DATA_SENDER_PACKAGE");

  }

  //***********************************************************************
  // public boolean parseTemplate(LineNumberReader asciiFile)
  //***********************************************************************
  public boolean parseTemplate(LineNumberReader asciiFile)
         throws IOException, SyntaxException {

    boolean rc = parseTemplateHelper(asciiFile, "DATA_SENDER_PACKAGE"); 

    if (rc) SGPackage.addPackage(this, asciiFile);

    // Logged whether or not the entry was found.
    DRCmdDebug.log("DATA_SENDER_PACKAGE=" + clusterName + "/" + name);

    return rc;

  }

}
