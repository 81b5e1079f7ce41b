package exceptions;

/**
 * Thrown by PrintModel.getLabels/initPaths when no label type matches the data row.
 */
public class NoMatchingLabelTypeException extends Exception {
    /**
     * The message is handed unchanged to Exception as this exception's detail message.
     */
    public NoMatchingLabelTypeException(String message) {
        super(message);
    }
}
