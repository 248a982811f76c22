/**
 * Parses the command-line arguments shared by the continental-cluster commands into flags and
 * option values, which subclasses then read in execute. The array constructor scans argv from
 * index 1, sets one boolean per flag, and stores the argument that follows -C, -c, -g or -F. A
 * repeated flag, a missing value or an unknown token sets isError. Each subclass decides in
 * execute whether the parsed combination is valid and prints its usage otherwise.
 */
abstract class CmContcl {
    protected static final String TFLAG = "-D";
    protected static final String HFLAG = "-h";
    protected static final String VFLAG = "-v";
    protected static final String CFLAG = "-C";

    protected boolean isTFlag = false;
    protected boolean isHFlag = false;
    protected boolean isVFlag = false;
    protected boolean isCFlag = false;
    protected boolean isError = false;
    protected String  contclFileName;
    protected ContclAscii asciiFile;

    protected static final String cFLAG = "-c";
    protected static final String aFLAG = "-a";
    protected static final String FFLAG = "-F";
    protected static final String gFLAG = "-g";

    protected boolean iscFlag = false;
    protected boolean isaFlag = false;
    protected boolean isFFlag = false;
    protected String  primaryClusterName = null; 
    protected String  newContclFileName = null; 

    protected boolean isgFlag = false;
    protected String  recoveryGroupName = null;

    /**
     * Marking help as requested makes a subclass's execute print usage instead of acting.
     */
    public CmContcl() {
        isHFlag = true;
    }

    public CmContcl(String argv[]) {
        // The scan below skips index 0, so an array of length one or less carries no options and
        // counts as an error.
        if (argv.length <= 1) {
            isError = true;
        } else {
            // Options that take a value advance i past their argument, so the value is never
            // rescanned as a flag; a duplicate or a missing value sets isError and stops the scan.
            for (int i = 1; i < argv.length; i++) {
                if (argv[i].equals(HFLAG)) {
                    if (isHFlag) {
                        isError = true;
                        break;
                    } else {
                        isHFlag = true;
                    }
                } else if (argv[i].equals(TFLAG)) {
                    if (isTFlag) {
                        isError = true;
                        break;
                    } else {
                        isTFlag = true;
                        // Tracing starts only when -D is reached, so it covers work done after
                        // this point, such as a -C file loaded by a later argument.
                        DRCmdDebug.on(); 
                        DRCmdDebug.log("CmContcl: Trace is now turned on");
                    }
                } else if (argv[i].equals(VFLAG)) {
                    if (isVFlag) {
                        isError = true;
                        break;
                    } else {
                        isVFlag = true;
                    }
                } else if (argv[i].equals(CFLAG)) {
                    if (isCFlag) {
                        isError = true;
                        break;
                    } else {
                        isCFlag = true;
                        i++;
                        if (i >= argv.length) {
                            isError = true;
                            break;
                        }
                        contclFileName = argv[i];
			// The ASCII file object is built during parsing, so execute can use asciiFile whenever
			// isCFlag is set.
			asciiFile = new ContclAscii(contclFileName);
                    }
                } else if (argv[i].equals(cFLAG)) {
                    // -c and -g exclude each other: whichever comes second sets isError, so at
                    // most one of primaryClusterName and recoveryGroupName is filled.
                    if (iscFlag || isgFlag) {
                        isError = true;
                        break;
                    } else {
                        iscFlag = true;
                        i++;
                        if (i >= argv.length) {
                            isError = true;
                            break;
                        }
                        primaryClusterName = argv[i];
                    }
                } else if (argv[i].equals(gFLAG)) {
                    if (isgFlag || iscFlag) {
                        isError = true;
                        break;
                    } else {
                        isgFlag = true;
                        i++;
                        if (i >= argv.length) {
                            isError = true;
                            break;
                        }
                        recoveryGroupName = argv[i];
                    }
                } else if (argv[i].equals(aFLAG)) {
                    if (isaFlag) {
                        isError = true;
                        break;
                    } else {
                        isaFlag = true;
                    }
                } else if (argv[i].equals(FFLAG)) {
                    if (isFFlag) {
                        isError = true;
                        break;
                    } else {
                        isFFlag = true;
                        i++;
                        if (i >= argv.length) {
                            isError = true;
                            break;
                        }
                        newContclFileName = argv[i];
                    }
                } else {
                    // Unlike the cases above, an unrecognised token sets isError without breaking,
                    // so later arguments are still parsed.
                    isError = true;
                }
            }
        }
    }

    public abstract int execute() throws Exception;

    abstract void printUsage();
}
