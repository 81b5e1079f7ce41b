/*
 * Keeps at most one tracked toast: showing a toast cancels the tracked one first, then records the
 * new toast and an optional owner in static fields guarded by the class lock. Overloads without a
 * context use the application context, those without a duration use a short one, and all end in
 * the context, message, duration and owner variant. That variant builds the toast directly on the
 * main thread, or through the top activity's runOnUiThread otherwise. hide cancels the tracked
 * toast on the main thread, and only for a null or matching owner; show2 can show from a thread
 * without a Looper by running one until the toast goes away.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import app.imaging.KMApplication;
import app.imaging.Logger;
import app.imaging.Logger2;
import app.ui.MainHandler;
import app.ui.WindowInspector;

public class KMToast {

    public static final Logger2 Log = Logger2.get("KMCommon");
	/**
	 * The toast most recently passed to show(Toast, Object), or null once cleared; read and
	 * written only under the KMToast.class lock.
	 */
	private static Toast sToast = null;
	/**
	 * Owner given with sToast; hide(owner) compares against it by reference.
	 */
	private static Object sOwner = null;

    public static Toast show(Toast toast) {
        return show(toast, null);
    }

    public static Toast show(int resId) {
        Context context = KMApplication.getContext();
        return show(context, resId);
    }

    public static Toast show(int resId, int duration) {
        Context context = KMApplication.getContext();
        return show(context, resId, duration);
    }

    public static Toast show(CharSequence message) {
        Context context = KMApplication.getContext();
        return show(context, message);
    }

    public static Toast show(CharSequence message, int duration) {
        Context context = KMApplication.getContext();
        return show(context, message, duration);
    }

    public static Toast show(Context context, int resId) {
        return show(context, resId, Toast.LENGTH_SHORT, null);
    }

    public static Toast show(Context context, int resId, int duration) {
        return show(context, resId, duration, null);
    }

    /**
     * A missing resource id is logged and yields null instead of throwing.
     */
    public static Toast show(Context context, int resId, int duration, Object owner) {
	    try {
            final String message = context.getResources().getString(resId);
            return show(context, message, duration, owner);
        } catch (Resources.NotFoundException e) {
            Log.errorFormat("KMToast.show(.., %d) failed for %s" , resId, e.toString());
            return null;
        }
    }

    public static Toast show(Context context, CharSequence message) {
        return show(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast show(Context context, CharSequence message, int duration) {
        return show(context, message, duration, null);
    }

    public static Toast show(Toast toast, Object owner) {
        synchronized (KMToast.class) {
            // hide(null) cancels whatever toast is tracked, whoever owns it, so each new toast
            // replaces the previous one.
            hide(null);
            sToast = toast;
            sOwner = owner;

            toast.show();

        }
		return toast;
	}

    public static Toast show(final Context context, final CharSequence message, final int duration, final Object owner) {
       // The main thread is recognized by its name; both branches return null, because the toast
       // may only be built later on the UI thread.
       if ("main".equals(Thread.currentThread().getName())) {
           Toast toast = Toast.makeText(context, message, duration);
           toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, UnitConvert.mScreenHeight/4); //设置Toast显示位置居中
           show(toast, owner);
       }
       else {
           Activity activity = WindowInspector.getTopActivity();
           // Off the main thread with no top activity, nothing is shown and nothing is logged.
           if(activity != null){
                activity.runOnUiThread(() -> {
                    Toast toast = Toast.makeText(context, message, duration);
                    toast.setGravity(Gravity.TOP, 0, UnitConvert.mScreenHeight/4); //设置Toast显示位置靠上
                    show(toast, owner);
                });
           }
       }
        return null;
    }

    /**
     * When the calling thread has no Looper, one is prepared and run until the toast disappears,
     * which blocks the caller; on a thread that already has a Looper it shows and returns at once.
     */
    public static Toast show2(Context context, CharSequence message, int duration, Object owner) {
       Logger.logPlain("KMToast:" + message.toString());
        Looper me = Looper.myLooper();
        boolean run = false;
        if (me==null) {
            Looper.prepare();
            me = Looper.myLooper();
            run = true;
        }
        Toast toast = Toast.makeText(context, message, duration);
        try {
            toast.setGravity(Gravity.TOP, 0, UnitConvert.mScreenHeight / 4); //设置Toast显示位置靠上
             show(toast, owner);
            if (run) {
                    Logger.logPlain("ENTER --------------- TOAST");
                    final Looper looper = me;
                    final Handler handler = new Handler(looper);
                    handler.post(new Runnable() {
                        boolean reachShown = false;
                        int checkCounter = 0;

                        @Override
                        public void run() {
                            View view = toast.getView();
                            boolean shown = view != null && view.isShown();
                            // checkCounter is incremented before the test, so the 51st poll quits,
                            // about 50 × 200 ms = 10 s after showing; the loop also quits once the
                            // view was seen visible and no longer is.
                            if (view == null || ++checkCounter > 50 || (reachShown && !shown)) {
                                looper.quit();
                            } else {
                                reachShown = reachShown || shown;
                                handler.postDelayed(this, 200);
                            }
                        }
                    });
                    // loop() blocks here until the polling runnable calls quit on this looper.
                    Looper.loop();
                    me.quit();
                    Logger.logPlain("LEAVE --------------- TOAST");
            }
        }
        catch (Exception e){
            Logger.logPlain(message+e.getMessage());
        }

        return toast;
    }

    public static boolean hide() {
        return hide(null);
    }

	/**
	 * Returns false and changes nothing when no toast is tracked or a non-null owner differs by
	 * reference from sOwner; the fields are cleared under the lock, but cancel runs outside it.
	 */
	public static boolean hide(Object owner) {
        final Toast toast;
		synchronized (KMToast.class) {
			toast = sToast;
			if (toast == null) {
				return false;
			}
			if (owner != null && owner != sOwner) {
				return false;
			}

			sToast = null;
			sOwner = null;
		}

        // Cancel runs directly on the main looper and is otherwise posted to the main handler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toast.cancel();
        }
        else {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            });
        }
        return true;
	}

    public static void cancel() {
        hide();
    }

    /**
     * Polls a toast every 200 ms on the main handler: cancels and stops if another toast replaced
     * it or it has no view, cancels and clears tracking after more than 50 polls, and clears
     * tracking without cancelling once it turns invisible after being seen shown.
     */
    static class CheckHideRunnable implements Runnable {
        final Toast mToast;
        boolean reachShown = false;
        int checkCounter = 0;

        private CheckHideRunnable(Toast toast) {
            mToast = toast;
        }

        @Override
        public void run() {
            synchronized (KMToast.class) {
                if (mToast != sToast || mToast.getView() == null) {
                    mToast.cancel();
                    return;
                }

                final boolean shown = mToast.getView().isShown();
                checkCounter++;
                if (checkCounter > 50) { // 10 seconds
                    mToast.cancel();
                    sToast = null;
                    sOwner = null;
                }
                else if (reachShown && !shown) {
                    sToast = null;
                    sOwner = null;
                }
                else {
                    // reachShown holds only the previous poll's visibility, so clearing happens on
                    // the first hidden poll right after a shown one.
                    reachShown = shown;
                    MainHandler.getMainHandler().postDelayed(this, 200);
                }
            }
        }
    }
}
