/*
 * Single-method listener that receives one int progress value per call.
 */
package app.callback;

public interface ProgressListener {
    void onPercent(int value);
}
