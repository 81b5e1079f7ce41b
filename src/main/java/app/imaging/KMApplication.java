/*
 * Application subclass that gives static access to the running Application and its label.
 * getApplication stores the instance in a static field and, while that field is still null, gets
 * it by reflection on android.app.ActivityThread.currentApplication; getContext and getAppName
 * build on it. The class also holds static state for the whole process: an Activity list, a
 * HandlerRegistry, language display names and a debug X500 principal.
 */
package app.imaging;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public class KMApplication extends Application {
    public static ArrayList<Activity> activities = new ArrayList<>();
    protected static Application application = null;
    public static final HandlerRegistry handlerRegistry = new HandlerRegistry();
    protected static volatile int launchCount = 0;
    protected static final X500Principal DEBUG_DN;
    public static String[] languageNames = {"简体中文", "繁体中文", "英语", "日语", "韩语", "泰语"};
    private static WeakReference<Activity> currentActivity;

    public KMApplication() {
    }

    /**
     * Returns "" when no Application can be obtained or when reading the label throws, which
     * includes a failed cast of the label to String.
     */
    public static String getAppName() {
        if (getApplication() == null) {
            return "";
        } else {
            PackageManager pm = application.getPackageManager();
            String appName;
            try {
                appName = (String) pm.getApplicationLabel(application.getApplicationInfo());
            } catch (Exception e) {
                Logger.logDebug("KMApplication", "Exception=" + e);
                return "";
            }
            return appName;
        }
    }

    /**
     * A failed lookup is logged and leaves application null, so the next call tries reflection
     * again. Once the field is set, the stored instance is returned without reflection. Throwable
     * is caught, so errors from the reflective invoke are logged instead of passed to the caller.
     */
    public static Application getApplication() {
        if (application == null) {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = ReflectUtils.findMethod(activityThreadClass, "currentApplication", null);
                if (method == null) {
                    Logger.logErrorDefault("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    application = (Application) method.invoke(null);
                }
            } catch (ClassNotFoundException e) {
                Logger.logErrorDefault("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable e) {
                Logger.logError("KMApplication.getApplication() failed for %s", e.toString());
            }
        }

        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    /**
     * Returns null when no activity was recorded or when the weakly held activity has been
     * collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    static {
        DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    }

    private String m_homedir;
    private String m_nethome;

    public String getHome() {
        return m_homedir;
    }

    public String getNetHome(String url) {
        return m_nethome + url;
    }

    public static KMApplication getInstance() {
        return null;
    }

}
