/*
 * Holds a mutable list of Android Handlers and shows it in toString.
 */
package app.imaging;

import android.os.Handler;

import java.util.ArrayList;

public class HandlerRegistry {
    protected ArrayList<Handler> handlers = new ArrayList<>();

    @Override
    public String toString() {
        return "ProcessIntent [mHandlers=" + this.handlers + "]";
    }
}
