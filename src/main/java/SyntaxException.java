/**
 * Checked exception whose message describes a parsing or semantic-check failure.
 */
class SyntaxException extends Exception {
    public SyntaxException(String what) {
	super(what);
    }
}
