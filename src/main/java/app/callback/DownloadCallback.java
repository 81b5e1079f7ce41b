/*
 * Receives a download's progress, finished file, error, cancellation and start.
 */
package app.callback;

import java.io.File;

public interface DownloadCallback {
    void onProgress(int progress, int maximum);
    void onSuccess(File file);
    void onError(Throwable error);
    void cancel();
    void start();
}
