/*
 * Lists the app's window roots by reflection on the platform window manager and wraps each one in
 * a ViewInfo holding its view, context, owning activity and title. getWindowManager finds the
 * window manager instance, and getViewInfos reads its mRoots collection and builds one ViewInfo
 * per root, skipping any root that fails. The other lookups filter that list by activity class,
 * simple class name or title. Order matters: most activity lookups take the last match, but
 * getMainActivity takes the first. getCurrentActivity instead reads the activity records kept by
 * ActivityThread.
 */
package com.brabevia.kmlib.kmcommon.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.brabevia.kmlib.kmcommon.common.KMApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import app.imaging.Logger;
import app.imaging.Logger2;
import app.imaging.ReflectUtils;
import app.ui.AppHolder;

public abstract class KMWindow {

    public static final Logger2 Log = Logger2.get("KMWindow");

    public static class ViewInfo {

        public final Object mRoot;
        public final boolean mAppVisible;
        public final View mView;
        public final Context mContext;
        public final Activity mActivity;
        public final CharSequence mTitle;

        /**
         * Any exception thrown here, such as a failed cast or a null mView, is caught per root in
         * getViewInfos, which logs a warning and skips that root.
         */
        public ViewInfo(Object root) throws ClassCastException {
            mRoot = root;
            mAppVisible = ReflectUtils.readBooleanField(mRoot, "mAppVisible");
            mView = (View) ReflectUtils.readField(mRoot, "mView");
            mContext = mView.getContext();
            // When findActivity returns null, mActivity and mTitle are both null, and every
            // activity filter below checks for that before using them.
            mActivity = AppHolder.findActivity(mContext);
            mTitle = mActivity == null ? null : mActivity.getTitle();
        }

        public int getTaskId() {
            return mActivity == null ? 0 : mActivity.getTaskId();
        }

        @Override
        public String toString() {
            return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
                    mContext == null ? null : mContext.getClass().getSimpleName(),
                    getTaskId(), mTitle, mAppVisible);
        }
    }

    // Finds the first non-paused activity record in android.app.ActivityThread via reflection
    public static Activity getCurrentActivity() {
        try {
            final Class<?> clazzActivityThread =
                    Class.forName("android.app.ActivityThread");

            final Object activityThread =
                    clazzActivityThread.getMethod("currentActivityThread").invoke(null);

            final Field activitiesField = clazzActivityThread.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            final Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);

            // The records are read in the map's own iteration order, so when several are unpaused
            // the method returns whichever the map yields first.
            for (final Object activityRecord : activities.values()) {
                final Class<?> clazzActivityRecord = activityRecord.getClass();

                final Field pausedField = clazzActivityRecord.getDeclaredField("paused");
                pausedField.setAccessible(true);
                final boolean paused = pausedField.getBoolean(activityRecord);
                if (!paused) {
                    final Field activityField = clazzActivityRecord.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException
                | NoSuchFieldException | IllegalAccessException e) {
            // A reflection failure is printed and the method falls through to null, the same
            // result as when every record is paused.
            e.printStackTrace();
        }
        return null;
    }

    public static Object getWindowManager() {
        Class<?> windowManagerTarget = null;
        try {
            // WindowManagerGlobal is tried first, and the else branch falls back to
            // WindowManagerImpl only when that class cannot be loaded.
            windowManagerTarget = Class.forName("android.view.WindowManagerGlobal");
            Log.debug("getWindowManager() with android.view.WindowManagerGlobal");
        } catch (ClassNotFoundException e) {
            Log.debug("getWindowManager() without android.view.WindowManagerGlobal");
        }

        // 获取实例
        Object windowManager = null;
        if (windowManagerTarget != null) {
            final Method getInstance = ReflectUtils.findMethod(windowManagerTarget, "getInstance", null); // public
            if (getInstance == null) {
                Log.error("getWindowManager() failed for getInstance failed.");
                return null;
            }

            try {
                // The receiver is null because getInstance is static. Each reflection exception
                // ends the method with null instead of propagating.
                windowManager = getInstance.invoke(null);
            } catch (IllegalArgumentException e) {
                Log.error("getWindowManager() failed for getInstance failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                Log.error("getWindowManager() failed for getInstance failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                Log.error("getWindowManager() failed for getInstance failed for InvocationTargetException.");
                return null;
            }
        } else {
            try {
                windowManagerTarget = Class.forName("android.view.WindowManagerImpl");
            } catch (ClassNotFoundException e) {
                Log.error("KMWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
                return null;
            }

            final Method getDefault = ReflectUtils.findMethod(windowManagerTarget, "getDefault", null); // public
            if (getDefault == null) {
                Log.error("KMWindow.getWindowManager() failed for getDefault failed.");
                return null;
            }

            try {
                windowManager = getDefault.invoke(null);
            } catch (IllegalArgumentException e) {
                Log.error("KMWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
                return null;
            } catch (IllegalAccessException e) {
                Log.error("KMWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
                return null;
            } catch (InvocationTargetException e) {
                Log.error("KMWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
                return null;
            }
        }
        // A null from either static getter is logged but still returned, so every caller must
        // check for null.
        if (windowManager == null) {
            Log.error("KMWindow.getWindowManager() failed for return value is null.");
        }
        return windowManager;
    }

    /**
     * @return 所有窗口对象的ViewInfo列表，失败时返回null
     */
    public static ArrayList<ViewInfo> getViewInfos() {
        final Object windowManager = KMWindow.getWindowManager();
        if (windowManager == null) {
            return null;
        }

        final ArrayList<ViewInfo> viewInfos = new ArrayList<>();
        try {
            // mRoots is cast to an array when the manager implements WindowManager and to an
            // Iterable otherwise. WindowManagerGlobal does not implement WindowManager, so it
            // takes the Iterable branch.
            if (windowManager instanceof WindowManager) {
                final Object roots[] = (Object[]) ReflectUtils.readField(windowManager, "mRoots");

                if (roots != null) {
                    for (int i = 0; i < roots.length; i++) {
                        final Object root = roots[i];
                        try {
                            final ViewInfo viewInfo = new ViewInfo(root);
                            viewInfos.add(viewInfo);
                        } catch (Throwable e) {
                            Log.warnFormat("KMWindow.getViewInfos() new ViewInfo(%s) failed.", root);
                        }
                    }
                }
            } else {
                final Iterable<?> roots = (Iterable<?>) ReflectUtils.readField(windowManager, "mRoots");

                if (roots != null) {
                    for (Object root : roots) {
                        try {
                            final ViewInfo viewInfo = new ViewInfo(root);
                            viewInfos.add(viewInfo);
                        } catch (Throwable e) {
                            Log.warnFormat("KMWindow.getViewInfos() new ViewInfo(%s) failed.", root);
                        }
                    }
                }
            }
            return viewInfos;
        } catch (ClassCastException e) {
            Log.errorFormat("KMWindow.getViewInfos() failed for %s", e.toString());
            return null;
        } catch (Throwable e) {
            Log.errorFormat("KMWindow.getViewInfos() failed for %s", e.toString());
            return null;
        }
    }

    public static int getViewCount() {
        return getViewCount(true);
    }

    /**
     * Example: roots for two activities plus one root without an activity give 2 when activityOnly
     * is true and 3 when it is false. A failed lookup gives 0.
     */
    public static int getViewCount(boolean activityOnly) {
        final ArrayList<ViewInfo> viewInfos = getViewInfos();
        if (viewInfos == null) {
            return 0;
        }

        int count = 0;
        for (ViewInfo viewInfo : viewInfos) {
            if (activityOnly && viewInfo.mActivity == null) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * 返回指定类的窗口对象ViewInfo列表
     * @param clazz 类
     * @return ViewInfo列表
     */
    public static ArrayList<ViewInfo> getViewInfos(final Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        final ArrayList<ViewInfo> viewInfos = KMWindow.getViewInfos();
        if (viewInfos == null) {
            return null;
        }
        final ArrayList<ViewInfo> viewInfosWithActivity = new ArrayList<>();
        for (ViewInfo viewInfo : viewInfos) {
            // Matching uses class identity, so a subclass of clazz does not match. No match
            // returns an empty list, while a null clazz or a failed lookup returns null.
            if (viewInfo.mActivity != null && viewInfo.mActivity.getClass() == clazz) {
                viewInfosWithActivity.add(viewInfo);
            }
        }
        return viewInfosWithActivity;
    }

    /**
     * 返回指定类名的窗口对象ViewInfo列表
     * @param className package.ClassName
     * @return ViewInfo列表
     */
    public static ArrayList<ViewInfo> getViewInfos(final String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }

        // A name containing a dot is loaded with Class.forName and goes through the exact-class
        // filter. A name without a dot is compared to each activity's simple name, so
        // "MainActivity" matches an activity of that name in any package.
        if (className.indexOf('.') >= 0) {
            try {
                return getViewInfos(Class.forName(className));
            } catch (ClassNotFoundException e) {
                Log.errorFormat("KMWindow.getViewInfos(%s) failed for %s", className, e.toString());
                return null;
            }
        }

        final ArrayList<ViewInfo> viewInfos = KMWindow.getViewInfos();
        if (viewInfos == null) {
            return null;
        }
        final ArrayList<ViewInfo> viewInfosWithActivity = new ArrayList<>();
        for (ViewInfo viewInfo : viewInfos) {
            if (viewInfo.mActivity != null && className.equals(viewInfo.mActivity.getClass().getSimpleName())) {
                viewInfosWithActivity.add(viewInfo);
            }
        }
        return viewInfosWithActivity;
    }

    public static ArrayList<ViewInfo> getViewInfosByTitle(final String title) {
        // A null or empty title applies no filter and returns every ViewInfo, including those
        // without an activity.
        if (TextUtils.isEmpty(title)) {
            return getViewInfos();
        }

        final ArrayList<ViewInfo> viewInfos = KMWindow.getViewInfos();
        if (viewInfos == null) {
            return null;
        }
        final ArrayList<ViewInfo> viewInfosWithActivity = new ArrayList<>();
        for (ViewInfo viewInfo : viewInfos) {
            if (viewInfo.mActivity != null && viewInfo.mTitle != null
                    && title.equalsIgnoreCase(viewInfo.mTitle.toString())) {
                viewInfosWithActivity.add(viewInfo);
            }
        }
        return viewInfosWithActivity;
    }

    /**
     * 尝试获取当前应用最上层窗口的Activity。
     *
     * 没有窗口信息时返回null。
     *
     * @return 应用的Activity实例或null
     */
    public static Activity getActiveActivity() {
        // The scan runs from the end and returns the last root that has an activity. Example:
        // roots [MainActivity, DetailActivity, root without activity] give DetailActivity.
        final ArrayList<ViewInfo> viewInfos = getViewInfos();
        if (viewInfos != null && viewInfos.size() > 0) {
            for (int i = viewInfos.size() - 1; i >= 0; i--) {
                ViewInfo viewInfo = viewInfos.get(i);
                if (viewInfo.mActivity != null) {
                    return viewInfo.mActivity;
                }
            }
            // KMApplication.getCurrentActivity is used only when roots exist but none has an
            // activity. With no roots, or a failed lookup, the result is null.
            return KMApplication.getCurrentActivity();
        }
        return null;
    }

    public static Activity getMainActivity() {
        final ArrayList<ViewInfo> viewInfos = getViewInfos();
        // This scan runs from the front, so the example roots give MainActivity. When no root has
        // an activity, or the lookup fails, KMApplication.getMain is returned instead.
        if (viewInfos != null && viewInfos.size() > 0) {
            Logger.logPlain("getMainActivity=" + viewInfos.size());
            for (int i = 0; i < viewInfos.size(); i++) {
                ViewInfo viewInfo = viewInfos.get(i);
                if (viewInfo.mActivity != null) {
                    return viewInfo.mActivity;
                }
            }
        }
        return KMApplication.getMain();
    }

    public static Activity getActivity(final Class<?> clazz) {
        final ArrayList<ViewInfo> viewInfos = getViewInfos(clazz);
        if (viewInfos != null && viewInfos.size() > 0) {
            // The last match is taken, the same choice getActiveActivity makes when it scans from
            // the end.
            return viewInfos.get(viewInfos.size() - 1).mActivity;
        }
        return null;
    }

    public static Activity getActivity(final String className) {
        final ArrayList<ViewInfo> viewInfos = getViewInfos(className);
        if (viewInfos != null && viewInfos.size() > 0) {
            return viewInfos.get(viewInfos.size() - 1).mActivity;
        }
        return null;
    }

    public static Activity getActivityByTitle(final String title) {
        final ArrayList<ViewInfo> viewInfos = getViewInfosByTitle(title);
        if (viewInfos != null && viewInfos.size() > 0) {
            return viewInfos.get(viewInfos.size() - 1).mActivity;
        }
        return null;
    }

}
