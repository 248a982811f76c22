/**
 * Implements the query command: with -C it prints the ASCII file's template, otherwise its usage,
 * and it returns 0 in every case.
 */
class CmQueryContcl  extends CmContcl {
    protected static final String CMQUERYCONTCLNAME = "cmqueryconcl";
    private static final String CMQUERYCONTCLUSAGE = 
         CMQUERYCONTCLNAME+" [-v] -C ascii_file_name";

    public CmQueryContcl(String argv[]) {
        super(argv);  
    }

    void printUsage() {
        System.out.println(CMQUERYCONTCLUSAGE);
    }

    public int execute() throws Exception {

        // Help takes priority even when -C was given.
        if (isError || isHFlag) {
            printUsage();
        } else {
            if (isCFlag) {
                asciiFile.printTemplate();
            } else {
                printUsage();
            }
        }

        return(0);
    }

}
