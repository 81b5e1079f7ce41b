package app.config;

/**
 * Print settings shared by the page encoders.
 */
public class PrintConfig {
    /**
     * Pixels with a grey value at or below this print black.
     */
    public static int grayThreshold = 192;
}
