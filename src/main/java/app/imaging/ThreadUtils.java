package app.imaging;

import android.os.SystemClock;

/**
 * Sleeps of worker threads and a stopwatch for the log lines that time a step.
 */
public class ThreadUtils {

    /**
     * One start time for the process; a markStart from any thread restarts every stopwatch.
     */
    private static long startTime;

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can see it; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void markStart() {
        // elapsedRealtime is monotonic, so a change of wall-clock time does not skew elapsed().
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the last markStart().
     */
    public static long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
