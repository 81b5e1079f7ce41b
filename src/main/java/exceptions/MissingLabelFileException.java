package exceptions;

/**
 * Thrown by PrintModel.getLabels when a label file of the chosen label type cannot be opened.
 */
public class MissingLabelFileException extends Exception {
    /**
     * The message is handed unchanged to Exception as this exception's detail message.
     */
    public MissingLabelFileException(String message) {
        super(message);
    }
}
