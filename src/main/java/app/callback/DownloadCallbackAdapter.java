/*
 * Gives cancel an empty body; subclasses implement the other four callbacks.
 */
package app.callback;

public abstract class DownloadCallbackAdapter implements DownloadCallback {

    @Override
    public void cancel() {

    }
}
