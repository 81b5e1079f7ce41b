package exceptions;

/**
 * Thrown out of the print controller's message handler to leave the Looper.loop() that waits for
 * the print dialog.
 */
public class PrintStopException extends RuntimeException {
}
