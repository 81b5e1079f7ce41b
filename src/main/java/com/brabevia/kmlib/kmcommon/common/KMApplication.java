/*
 * Keeps process-wide app state in statics: the Application object, a foreground/background flag
 * driven by activity lifecycle callbacks, and a list and stack of activities that callers
 * register, plus weak references to the current and main activity. onCreate registers those
 * callbacks, starts logging, runs UnitConvert.init and applies the stored language label.
 * setLanguage maps one of the appLangs labels to a Locale and writes it into the resources
 * configuration, and onConfigurationChanged writes m_locale back after each system change. The
 * class also offers package, version and debuggable lookups, a bit-flag set that broadcasts its
 * changes through GlobalIntent, and user info saved to a KMini store created with the app name.
 */
package com.brabevia.kmlib.kmcommon.common;

import app.imaging.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brabevia.kmlib.R;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.security.auth.x500.X500Principal;

import app.imaging.ReflectUtils;

/**
 * Application类
 */
public class KMApplication extends Application {
    private static final String TAG = "KMApplication";
    /**
     * Set in onCreate rather than the constructor, so getInstance returns null until the framework
     * has called onCreate.
     */
    private static KMApplication instance;
    /**
     * Receives a broadcast from setFlag and resetFlag each time sFlags actually changes.
     */
    public static final ProcessIntent GlobalIntent = new ProcessIntent();
    /**
     * The labels that setLanguage's switch recognizes, listed in the same order as its cases.
     */
    public static String[] appLangs = {"简体中文", "繁体中文", "英语", "日语", "韩语", "泰语"};
    /**
     * Assigned in the constructor, before onCreate; getApplication fills it by reflection if it is
     * still null.
     */
    protected static Application sApp = null;
    /**
     * Bit set that is read and written only inside the synchronized static flag methods.
     */
    protected static volatile int sFlags = 0;
    /**
     * Compared with the subject of each signing certificate in isSignKeyDebuggable.
     */
    protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
    /**
     * Holds each activity passed to appAddActivity at most once; exit and HaltSystemThread finish
     * everything in it.
     */
    public static ArrayList<Activity> activity_list = new ArrayList<Activity>();
    /**
     * Weak references let a stored activity be garbage collected, so getMain and
     * getCurrentActivity can return null.
     */
    private static WeakReference<Activity> mainActivityWeakRef;
    private static WeakReference<Activity> sCurrentActivityWeakRef;
    private static String currentActName;
    /**
     * Created lazily by appAddActivity, and unlike activity_list it can hold one activity more
     * than once; the pop and destroy helpers use it without creating it, so at least one
     * appAddActivity call must come first.
     */
    private static Stack<Activity> activityStack;
    /**
     * Plain storage for setTitle/getTitle; 0 until set.
     */
    private static int resTitles;

    /**
     * Number of activities started but not yet stopped; the lifecycle callbacks use it to detect
     * leaving and returning to the foreground.
     */
    private int countActivity = 0;
    /**
     * Starts false, so the very first onActivityStarted is logged as a plain start, not as a
     * return from the background.
     */
    private boolean isBackground = false;

    /**
     * Stays null until setLanguage picks a locale; onConfigurationChanged reapplies it only when
     * it is non-null.
     */
    public Locale m_locale = null;

    /**
     * A single shared instance; every getMywmParams caller gets and changes this same object.
     */
    private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    private String enterWay;        // 进入的途径

    private String m_homedir;
    private String m_nethome;       // 网络路径前缀

    /**
     * setUserInfo can replace this even with null; getUserInfo creates a fresh TUserInfo in that
     * case.
     */
    protected TUserInfo m_userInfo = new TUserInfo();         // 用户登录信息

    public KMApplication() {
        // Storing the instance this early lets the static helpers find the application before
        // onCreate runs.
        sApp = this;
    }

    public static KMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Callbacks are registered before anything else, so activity starts and stops are counted
        // from the first activity on.
        instance = this;

        // 注册Activity生命周期
        this.doRegisterActivityLifeCycle();

        // Clog初始化
        Clog.init("", null);
        // getAppName reads sApp, which the constructor has already set.
        Logger.logPlain("APP-" + getAppName() + "(" + this.getPackageName() + ") 启动");

        // 初始化单位转换
        UnitConvert.init(this);

        // 初始化语言
        initLocale();

        // A fresh builder has no checks enabled, so this installs a VM policy that detects
        // nothing, replacing any policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    private void doRegisterActivityLifeCycle() {
        // Foreground/background is inferred from start/stop counts, not from pause/resume, so
        // switching between two of the app's own activities never reaches zero: start B (2) comes
        // before stop A (1).
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                countActivity++;
                // Example: at launch the count becomes 1 but isBackground is false, so only the
                // else branch logs; after the app went to the background, the next start gives 1
                // with isBackground true and fires onFront.
                if (countActivity == 1 && isBackground) {
                    //说明从后台回到了前台
                    isBackground = false;
                    Logger.logVerbose(TAG, "*onActivityStarted: 转前台(" + activity.getLocalClassName() + ")");
                    if (onApplicationBkg != null) {
                        onApplicationBkg.onFront();
                    }
                } else {
                    Logger.logVerbose(TAG, "*onActivityStarted(" + countActivity + ")->" + activity.getLocalClassName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != null) {
                    // Same bookkeeping as appStartActivity, done automatically for every resumed
                    // activity.
                    sCurrentActivityWeakRef = new WeakReference<>(activity);
                    currentActName = sCurrentActivityWeakRef.get().getClass().getName();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                countActivity--;
                // Only the drop to zero counts as leaving the foreground, and isBackground stops
                // onBackground from firing twice.
                if (countActivity <= 0 && !isBackground) {
                    //说明从前台回到了后台
                    if (isRun(activity)) {
                        Logger.logVerbose(TAG, "onActivityStopped: 转后台(" + activity.getLocalClassName() + ")");
                        isBackground = true;
                        if (onApplicationBkg != null) {
                            onApplicationBkg.onBackground();
                        }
                    } else {
                        Logger.logVerbose(TAG, "*onActivityStopped(" + countActivity + ")<--" + activity.getLocalClassName());
                    }
                } else {
                    Logger.logVerbose(TAG, "*onActivityStopped(" + countActivity + ")<--" + activity.getLocalClassName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 检测本应用是否在运行的任务中
     */
    private boolean isRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 100 tasks and returns true at the first task whose top or base activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
            //taskInfo.topActivity.getPackageName():最上面的，当前激活的包名
            //taskInfo.baseActivity.getPackageName():最底部的activity的包名
            String topPackageName = taskInfo.topActivity.getPackageName();
            String basePackageName = taskInfo.baseActivity.getPackageName();
            // getPackageName(context) goes through PackageManager and returns null on failure, and
            // equals with null is false.
            if (topPackageName.equals(getPackageName(context)) || basePackageName.equals(getPackageName(context))) {
                return true;
            }
        }
        return false;
    }


    private void initLocale() {
        // The stored value is one of the appLangs labels; when nothing is stored, the first label
        // is used.
        String preferenceLanguage = KMini.getInstance().getString("LANGUAGE", "简体中文");
        this.setLanguage(preferenceLanguage);
    }

    /**
     * Returns false only for an empty label; otherwise it returns true, either at once or after
     * applying the locale. Unknown labels fall back to simplified Chinese. Example: the third
     * label gives Locale.ENGLISH, and the log after the change shows language "en".
     */
    public boolean setLanguage(String lang) {
        Resources resources = this.getContext().getResources();
        Configuration config = resources.getConfiguration();
        // countryNow holds the country code and sCountryNow the language code; they only feed the
        // log and the early-return check.
        String countryNow = getSystemLocale(config).getCountry();
        String sCountryNow = getSystemLocale(config).getLanguage();
        Locale locNow = Clang.getAppLocale();
        String txt = "语言(设置前):" + sCountryNow + "(" + countryNow + ")," + locNow + "-->" + lang;
        Logger.logPlain(txt);
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        // Compares the label with the current language code and skips all work when they are
        // equal.
        if (sCountryNow.equals(lang)) {
            return true;
        }

        switch (lang) {
            case "简体中文":
                m_locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "繁体中文":
                m_locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "英语":
                m_locale = Locale.ENGLISH;
                break;
            case "日语":
                m_locale = Locale.JAPANESE;
                break;
            case "韩语":
                m_locale = Locale.KOREAN;
                break;
            case "泰语":
                // Thai is built by hand with language, country and variant, since Locale has no
                // constant for it.
                m_locale = new Locale("th", "TH", "TH");
                break;
            default:
                m_locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        // The locale is written into the shared configuration and pushed to the base resources
        // before the version-specific steps run.
        setSystemLocale(config, m_locale);
        updateConfiguration(config);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, the locale becomes the only entry of both the process default list
            // and the configuration, and also the JVM default.
            LocaleList localeList = new LocaleList(m_locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            Locale.setDefault(m_locale);
            this.createConfigurationContext(config);
        } else {
            Resources res = this.getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // Before N the configuration is given m_locale, and that is written back through
            // res.updateConfiguration.
            config.locale = m_locale;
            res.updateConfiguration(config, dm);
        }
        txt = "语言(设置后):" + getSystemLocale(config).getLanguage() + "(" + getSystemLocale(config).getCountry() + "),"
                + Clang.getAppLocale();
        Logger.logPlain(txt);
        return true;
    }

    /**
     * Language code of the base context's first locale, such as "zh"; it reflects any setLanguage
     * call.
     */
    public String getLanguage() {
        Configuration config = this.getBaseContext().getResources().getConfiguration();
        return getSystemLocale(config).getLanguage();
    }

    /**
     * Uses the first entry of the locale list on N and later, and the older single-locale field
     * before that.
     */
    private static Locale getSystemLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    @SuppressWarnings("deprecation")
    private static void setSystemLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    @SuppressWarnings("deprecation")
    private void updateConfiguration(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later a configuration context is created as well; both branches then push
            // the config into the base resources with the current display metrics.
            this.getBaseContext().createConfigurationContext(config);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (m_locale != null) {
            Locale.setDefault(m_locale);
            setSystemLocale(newConfig, m_locale);
            updateConfiguration(newConfig);
        }
    }

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    /**
     * Returns sApp if set. Otherwise it calls ActivityThread.currentApplication() by reflection
     * and caches the result. Any failure is logged and leaves null.
     */
    public static Application getApplication() {
        if (sApp == null) {
            try {
                Method isCurrentApp = ReflectUtils.findMethod(
                        Class.forName("android.app.ActivityThread"), "currentApplication", null);
                if (isCurrentApp == null) {
                    Logger.logErrorDefault("Get method android.app.ActivityThread.currentApplication failed!");
                } else {
                    sApp = (Application) isCurrentApp.invoke(null, null);
                }
            } catch (ClassNotFoundException e) {
                Logger.logErrorDefault("ClassNotFoundException: android.app.ActivityThread");
            } catch (Throwable e) {
                Logger.logError("KMApplication.getApplication() failed for %s", e.toString());
            }
        }
        return sApp;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static PackageInfo getPackageInfo() {
        return getPackageInfo(getContext());
    }

    /**
     * A null context gives null at once; with a context the lookup uses its own package name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        return context == null ? null : getPackageInfo(context, context.getPackageName());
    }

    public static PackageInfo getPackageInfo(String packageName) {
        return getPackageInfo(null, packageName);
    }

    /**
     * Every getPackageInfo overload ends here. It returns null for an empty name, when no context
     * can be found, or when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (context == null) {
            context = getContext();
            if (context == null) {
                return null;
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("KMApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
            return null;
        }
    }

    /**
     * Static, so the listener is shared by all instances; the lifecycle callbacks call onFront and
     * onBackground on it.
     */
    protected static OnApplicationBkg onApplicationBkg;

    public void setOnApplicationBkg(OnApplicationBkg onApplicationBkg) {
        KMApplication.onApplicationBkg = onApplicationBkg;
    }

    /**
     * True only when every bit of flag is set. Example: sFlags 0b100 with flag 0b101 gives false.
     * A flag of 0 always gives true.
     */
    public static synchronized boolean hasFlag(int flag) {
        return (sFlags & flag) == flag;
    }

    /**
     * The broadcast carries only the newly set bits. Example: sFlags 0b0011 and flag 0b0110 give
     * 0b0111, and ~0b0011 & 0b0111 = 0b0100 is sent; no broadcast if nothing changed.
     */
    public static synchronized void setFlag(int flag) {
        int oldFlags = sFlags;
        sFlags |= flag;
        if (oldFlags != sFlags) {
            GlobalIntent.sendBroadcast(1, ~oldFlags & sFlags, 0);
        }
    }

    /**
     * The third argument carries only the bits actually cleared. Example: old 0b0111 and flag
     * 0b0110 give 0b0001, so 0b0111 & ~0b0001 = 0b0110 is sent.
     */
    public static synchronized void resetFlag(int flag) {
        int oldFlags = sFlags;
        sFlags &= ~flag;
        if (oldFlags != sFlags) {
            GlobalIntent.sendBroadcast(1, 0, oldFlags & ~sFlags);
        }
    }

    public static boolean isDebuggable() {
        if (sApp == null) {
            return false;
        }
        // Tries the manifest flag, then the resource string, then the signing certificate, and
        // stops at the first that says true.
        return isAppInfoDebuggable() ? true : isStringDebuggable() ? true : isSignKeyDebuggable();
    }

    public static boolean isAppInfoDebuggable() {
        if (sApp == null) {
            return false;
        }
        boolean debuggable = false;
        try {
            // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute for the installed build.
            if ((sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
            return debuggable;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isStringDebuggable() {
        if (sApp == null) {
            return false;
        }

        try {
            // Reads R.string.debuggable and parses it with KMBoolean; a missing resource or any
            // other exception gives false.
            return KMBoolean.valueOf(sApp.getResources().getString(R.string.debuggable));
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isSignKeyDebuggable() {
        if (sApp != null) {
            try {
                // GET_SIGNATURES returns the package's signing certificates as raw bytes, each
                // parsed here as X.509.
                for (Signature signature : sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
                    // Matches when a certificate's subject equals DEBUG_DN. Any exception during
                    // lookup or parsing ends the scan with false.
                    if (((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signature.toByteArray()))).getSubjectX500Principal().equals(DEBUG_DN)) {
                        return true;
                    }
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }



    public void onLowMemory() {
        super.onLowMemory();
        Logger.logDebug(TAG, "Application onLowMemory()");
    }

    public void onTerminate() {
        // The platform calls onTerminate only in emulated processes, so this line is not expected
        // on real devices.
        Logger.logDebug(TAG, "Application onTerminate()");
        super.onTerminate();
    }

    /**
     * 添加Activity到容器中
     */
    public static void appAddActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // indexOf relies on equals, so the list keeps one entry per activity; the stack below gets
        // a new entry on every call.
        int index = activity_list.indexOf(activity);
        if (index < 0) {
            activity_list.add(activity);
        }
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }

    public static void appStartActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Same bookkeeping the onActivityResumed callback does, for callers that report starts by
        // hand.
        sCurrentActivityWeakRef = new WeakReference<>(activity);
        currentActName = activity.getClass().getName();
    }

    public static void appStopActivity(Activity activity) {
    }

    /**
     * 销毁指定Activity
     */
    public static void appDestroyActivity(Activity activity) {
        // Stack.remove(Object) takes out only the first matching entry, so an activity added twice
        // stays in the stack once.
        activity_list.remove(activity);
        activityStack.remove(activity);
    }

    public static void popActivity() {
        // Pops and finishes the top activity without touching activity_list; Stack.pop throws
        // EmptyStackException if the stack is empty.
        Activity activity = activityStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

    public static void setMain(Activity activity) {
        mainActivityWeakRef = new WeakReference<>(activity);
    }

    public static Activity getMain() {
        return mainActivityWeakRef == null ? null : mainActivityWeakRef.get();
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivityWeakRef != null ? sCurrentActivityWeakRef.get() : null;
    }

    public static String getCurrentActName() {
        return KMApplication.currentActName;
    }

    // 关闭栈顶直到指定类的Activity为止
    public static void popAllActivityExceptThe(Class<?> cls) {
        while (true) {
            // The loop ends at an activity of exactly cls, or when the stack becomes empty.
            if (activityStack.isEmpty()) {
                return;
            }
            Activity activity = activityStack.peek();
            if (activity == null) {
                return;
            }
            if (activity.getClass().equals(cls)) {
                return;
            }
            // Removing from both containers keeps activity_list in step with the stack.
            activity_list.remove(activity);
            Activity _activity = activityStack.pop();
            _activity.finish();
        }
    }

    public static void setTitle(int resTitle) {
        resTitles = resTitle;
    }

    public static int getTitle() {
        return resTitles;
    }

    /*Judge if is the designated Activity*/
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
            if (taskInfo.topActivity.getShortClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    public void exit() {
        // finish only schedules the teardown, so System.exit ends the process straight after this
        // loop.
        for (Activity activity : activity_list) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        // getApplication fills sApp if needed, so the later uses of sApp see a non-null value.
        if (getApplication() == null) {
            return "";
        }
        PackageManager packageManager = sApp.getPackageManager();

        try {
            // The label is cast to String; any exception, including a failed cast, is logged and
            // gives "".
            return (String) packageManager.getApplicationLabel(sApp.getApplicationInfo());
        } catch (Exception e) {
            Logger.logDebug(TAG, "Exception=" + e);
            return "";
        }
    }

    /**
     * Returns null if the lookup fails.
     */
    public synchronized String getVersionName() {
        String versionName = null;
        try {
            PackageInfo pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pckInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public synchronized long getVersionCode() {
        long versionCode = 0;
        try {
            // On P and later getLongVersionCode also carries the major version in its high bits;
            // older releases only have the int versionCode. It returns 0 on failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pckInfo.getLongVersionCode();
            } else {
                PackageInfo pckInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pckInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 获取包名
     */
    public static synchronized String getPackageName(Context context) {
        // Resolves the name through PackageManager rather than returning context.getPackageName()
        // directly, so a failed lookup gives null.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        } else {
            return packageInfo.packageName;
        }
    }

    /**
     * 获取App图标
     */
    public static synchronized Bitmap getAppIcon() {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;

        try {
            // Uses sApp directly, so the application must already exist; only
            // NameNotFoundException is turned into null.
            pm = sApp.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(sApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // A BitmapDrawable icon is returned directly; any other drawable is drawn into a bitmap.
        Drawable icon = pm.getApplicationIcon(applicationInfo);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables without a size report -1, and clamping to 1 keeps createBitmap from getting a
        // zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    @SuppressLint("PrivateApi")
    @SuppressWarnings("rawtypes")
    public static List<Activity> getActivitiesByApplication(Application application) {
        List<Activity> list = new ArrayList<>();
        Field mLoadedApkField;
        try {
            mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            if (mActivities instanceof Map) {
                Map arrayMap = (Map) mActivities;
                Set<Map.Entry> sets = arrayMap.entrySet();
                for (Map.Entry entry : sets) {
                    Object activityClientRecord = entry.getValue();
                    Class activityClientRecordClass = activityClientRecord.getClass();
                    Field activityField = activityClientRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityClientRecord);
                    list.add(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(TUserInfo userInfo) {
        // A null argument is allowed; the next getUserInfo call replaces it with an empty
        // TUserInfo.
        m_userInfo = userInfo;
    }

    /**
     * 获取用户信息
     */
    public TUserInfo getUserInfo() {
        // Lazy creation means every getter and setter below works on a non-null object.
        if (m_userInfo == null) {
            m_userInfo = new TUserInfo();
        }
        return m_userInfo;
    }

    /**
     * 登录状态
     */
    public boolean isLogin() {
        // Logged-in state depends only on the encrypted user id being non-empty.
        if (TextUtils.isEmpty(this.getEncryptUserId())) {
            return false;
        }

        return true;
    }

    /**
     * 获取加密的用户Id
     */
    public String getEncryptUserId() {
        TUserInfo userInfo = this.getUserInfo();
        return userInfo.getEncryptUid();
    }

    /**
     * 获取用户Id
     */
    public String getUid() {
        TUserInfo userInfo = this.getUserInfo();
        return userInfo.getUid();
    }

    /**
     * 获取站点ID
     */
    public String getSpotid() {
        TUserInfo userInfo = this.getUserInfo();
        return userInfo.getSpotid();
    }


    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        this.getUserInfo().setTitle(userName);
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return this.getUserInfo().getTitle();
    }

    /**
     * 设置手机号
     */
    public void setUserMobiles(String userMobiles) {
        this.getUserInfo().setPhone(userMobiles);
    }

    /**
     * 获取手机号
     */
    public String getUserMobiles() {
        return this.getUserInfo().getPhone();
    }

    /**
     * 用户身份
     */
    public void SetIdentity(String identity) {
        this.getUserInfo().SetIdentity(identity);
    }

    /**
     * 用户身份
     */
    public String GetIdentity() {
        return this.getUserInfo().GetIdentity();
    }

    /**
     * 设置用户Id
     */
    public void setUid(String uid) {
        this.getUserInfo().setUid(uid);
    }

    /**
     * 站点ID
     */
    public void setSpotid(String spotid) {
        this.getUserInfo().setSpotid(spotid);
    }

    /**
     * 租户ID
     */
    public String getCompid() {
        return this.getUserInfo().getCompid();
    }

    /**
     * 重新载入用户信息
     */
    public void reloadUserInfo() {
        // Reads from a store named by the app name, the same one saveUserInfo writes. "userid"
        // holds the encrypted id and "uid" the plain id; missing keys give "" or 0.
        KMini mini = new KMini(this.getAppName());

        // Writes to m_userInfo directly, not through getUserInfo.
        m_userInfo.setLoginType(mini.getString("type", ""));
        m_userInfo.setUid(mini.getString("uid", ""));
        m_userInfo.setEncryptUid(mini.getString("userid", ""));
        m_userInfo.setPhone(mini.getString("phone", ""));
        m_userInfo.setAccount(mini.getString("account", ""));
        m_userInfo.setToken(mini.getString("token", ""));
        m_userInfo.setTitle(mini.getString("title", ""));
        m_userInfo.setScore(mini.getInt("score", 0));
        m_userInfo.setPhotoUrl(mini.getString("photo", ""));
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo() {
        // Saves the same nine keys that reloadUserInfo reads; spot id, company id and identity are
        // not saved. commit writes the values out.
        KMini mini = new KMini(this.getAppName());

        mini.putStr("type", m_userInfo.getLoginType());
        mini.putStr("uid", m_userInfo.getUid());
        mini.putStr("userid", m_userInfo.getEncryptUid());
        mini.putStr("phone", m_userInfo.getPhone());
        mini.putStr("account", m_userInfo.getAccount());
        mini.putStr("token", m_userInfo.getToken());
        mini.putStr("title", m_userInfo.getTitle());
        mini.putStr("photo", m_userInfo.getPhotoUrl());
        mini.putInt("score", m_userInfo.getScore());
        mini.commit();
    }

    /**
     * 积分变化
     */
    public void updateScore(int value) {
        // Changes the score field directly. Example: score 10 and value -3 give 7. Only the score
        // key is then saved.
        m_userInfo.score = m_userInfo.score + value;

        KMini mini = new KMini(this.getAppName());
        mini.putInt("score", m_userInfo.getScore());
        mini.commit();
    }

    //退出
    public void UserExitDialog() {

    }

    public void SetEnterWay(String way) {
        enterWay = way;
    }

    public String GetEnterWay() {
        return enterWay;
    }

    public void setHome(String homedir) {
        m_homedir = homedir;
    }

    public String getHome() {
        return m_homedir;
    }

    public String getDir(String homedir) {
        // Plain concatenation with no separator added. Example: home "/data/x" and "/img" give
        // "/data/x/img". When home is unset, the result starts with the text "null".
        return m_homedir + homedir;
    }

    public void setNetHome(String net) {
        m_nethome = net;
    }

    public String getNetHome(String url) {
        // Same plain concatenation with m_nethome; the caller supplies any slash.
        return m_nethome + url;
    }

    /**
     * Not started here; whoever runs it has that thread blocked by the sleeps. It waits 2 s,
     * finishes every listed activity, opens the home screen, waits 1 s and ends the process. An
     * interrupt is printed and the sequence goes on.
     */
    Runnable HaltSystemThread = () -> {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 关闭所有Activity
        int nSize = KMApplication.activity_list.size();
        for (int i = 0; i < nSize; i++) {
            Activity act = KMApplication.activity_list.get(i);
            act.finish();
        }

        // 回到系统桌面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KMApplication.this.startActivity(intent);

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 退出进程
        System.exit(0);
    };

}
