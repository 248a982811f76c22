/**
 * Implements the role-switch command. Given -C together with either -c or -g, it builds a
 * RoleSwitch, switches roles and converts the ASCII file name to the -F name. With -a it also
 * checks and applies the resulting configuration. Any exception in that sequence is printed and
 * yields status 1.
 */
class CmSwitchContcl  extends CmContcl {
    protected static final String CMSWITCHCONTCLNAME = "cmswitchconcl";
    private static final String CMSWITCHCONTCLUSAGE =
      "Usage: "+CMSWITCHCONTCLNAME+" -C concl_ASCII_file " +
      "-c cluster_name [-a] [-F output_file_name]\n" +
      "   or: "+CMSWITCHCONTCLNAME+" -C concl_ASCII_file " +
      "-g recoveryGroup_name [-a] [-F output_file_name]";

    public CmSwitchContcl(String argv[]) {
        super(argv);  
    }

    void printUsage() {
        System.out.println(CMSWITCHCONTCLUSAGE);
    }

    public int execute() throws Exception {

        if (isError || isHFlag) {
            printUsage();
        } else {
            if (isCFlag && (isgFlag || iscFlag)) {
                try {
                    RoleSwitch roleSwitch = new RoleSwitch(asciiFile, iscFlag, isgFlag,
                                        primaryClusterName, recoveryGroupName);
                    // switchRole receives "apply" only when -a was given, and an empty string
                    // otherwise.
                    String apply = "";
                    if (isaFlag) apply = "apply";
                    roleSwitch.switchRole(apply);
                    // convert ASCII file
                    roleSwitch.convertFileName(contclFileName, newContclFileName);
		    if (isaFlag) {
                        System.out.println("Applying new configuration.");
                        // The semantic check runs before applyTemplate, so an exception from it
                        // skips the apply and goes to the handler below.
                        asciiFile.sematicCheck();
                        asciiFile.applyTemplate();
                        System.out.println(
                                 "Completed the continental cluster creation.");
		    }
                } catch (Exception exp) {
                    // In debug mode the message is prefixed with ERROR.
                    if (DRCmdDebug.isDebug()) {
                        System.out.println("\nERROR: "+exp.getMessage());
                    } else {
                        System.out.println("\n"+exp.getMessage());
                    }
                    return(1);
                }
            } else {
                printUsage();
            }
        }

        return(0);
    }

}
