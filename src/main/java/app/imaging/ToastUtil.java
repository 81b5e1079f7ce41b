package app.imaging;

import android.content.Context;
import android.widget.Toast;

import app.ui.MainHandler;

/**
 * Shows a short toast from any thread: the toast is posted to the main looper.
 */
public class ToastUtil {

    public static void show(final String message) {
        final Context context = KMApplication.getContext();
        // Before the application context exists the message is dropped.
        if (context == null) {
            return;
        }
        // The toast is built on the main looper, so worker threads without a looper can call this.
        MainHandler.getMainHandler().post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }
}
