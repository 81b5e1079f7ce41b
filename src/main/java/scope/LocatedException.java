/*
 * Exception that can carry a source id and a line, which getMessage appends to its text.
 */
package scope;

public class LocatedException extends Exception {
    private String systemId = null;
    private int lineNumber = -1;
    private int columnNumber = -1;

    public LocatedException(Exception exception) {
        super(exception);
    }

    public LocatedException(String message, String systemId, int line) {
        super(message);
        this.systemId = systemId;
        this.lineNumber = line;
    }

    /**
     * Location text is added only when systemId is set, and -1 marks a missing line or column; for
     * example "bad token", "a.xml", 3 gives "bad token in a.xml at line number 3".
     */
    @Override
    public String getMessage() {
        
        String msg = super.getMessage();
        if (null != systemId) {
            msg +=" in "+systemId;

            if (lineNumber != -1) {
                msg += " at line number "+lineNumber;
            }

            if (columnNumber != -1) {
                msg += " at column number "+columnNumber;
            }
        }

        return msg;
    }
}
