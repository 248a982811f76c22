/** Class for command cmcheckconcl */
class CmCheckContcl extends CmContcl {
    protected final static String CMCHECKCONTCLNAME = "cmcheckconcl";
    private final static String CMCHECKCONTCLUSAGE  =
        "cmcheckconcl [-v] -C ascii_file_name";

    public CmCheckContcl(String[] args) {
        super(args);
    }

    void printUsage() {
        System.out.println(CMCHECKCONTCLUSAGE);
    }

    /**
     * Prints usage and returns 0 on an argument error or the H flag; with the C flag it only
     * checks the template, and the success line prints only if checkTemplate returns without
     * throwing.
     */
    public int execute() throws Exception {
        if (isError || isHFlag) {
            printUsage();
            return(0);
        }

        if (isCFlag) {
            asciiFile.checkTemplate();
            System.out.println("Verification completed with no errors found.");
        }
        else {
            printUsage();
        }
        return(0);
    }
}
