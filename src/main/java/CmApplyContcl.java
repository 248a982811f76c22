/** Class for command cmapplyconcl */
class CmApplyContcl extends CmContcl {
    protected final static String CMAPPLYCONTCLNAME = "cmapplyconcl";
    private final static String CMAPPLYCONTCLUSAGE  =
        "cmapplyconcl [-v] -C ascii_file_name";

    public CmApplyContcl(String[] args) {
        super(args);
    }

    void printUsage() {
        System.out.println(CMAPPLYCONTCLUSAGE);
    }

    /**
     * Prints usage and returns 0 on an argument error or the H flag; with the C flag it checks the
     * template before applying it, and an exception from either step propagates out, skipping the
     * completion message.
     */
    public int execute() throws Exception {
        if (isError || isHFlag) {
            printUsage();
            return(0);
        }

        if (isCFlag) {
            asciiFile.checkTemplate();
            asciiFile.applyTemplate();
            System.out.println("Completed the continental cluster creation.");
        }
        else {
            printUsage();
        }
        return(0);
    }
}
