/*
 * Keeps the app's display language as a short code in KMini under LOCAL_LOANGUAGE and applies it
 * to the app's resources and to the process default Locale. setUserLanguageLocale stores a new
 * code and reapplies it at once. setApplicationLanguage reads the stored code back through
 * getUserLanguageLocale, so calling it on its own reapplies the saved choice.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

import app.imaging.Logger;

public class Clang {
    /**
     * An unstored code defaults to zh. Both en and us map to English, tw maps to traditional
     * Chinese, an empty code maps to the device's system locale, and any unknown code maps to
     * Chinese.
     */
    private static Locale getUserLanguageLocale() {
        KMini mini = KMini.getInstance();
        String localelg = mini.getString("LOCAL_LOANGUAGE", "zh");
        switch (localelg) {
            case "en":
            case "us":
                return Locale.ENGLISH;
            case "zh":
                return Locale.CHINESE;
            case "tw":
                return Locale.TRADITIONAL_CHINESE;
            case "jp":
                return Locale.JAPANESE;
            case "":
                return getSystemLocale();
            default:
                return Locale.CHINESE;
        }
    }


    /**
     * 用户修改语言的时候调用
     * 设置用户需要的语言
     */
    public static void setUserLanguageLocale(Context context, String language) {
        KMini mini = KMini.getInstance();
        mini.putStr("LOCAL_LOANGUAGE", language);
        setApplicationLanguage(context);
    }


    /**
     * 更新应用语言
     */
    public static void setApplicationLanguage(Context context) {
        if (context == null)
            return;
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale resetLocale = getUserLanguageLocale();
        Logger.logDebug("SNN", "修改的 语言 : " + resetLocale.getLanguage());
        // From API 24 the default LocaleList is replaced as well, and that list is what
        // getAppLocale reads back on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(resetLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            Locale.setDefault(resetLocale);
            // The context this returns is discarded, so the resources of this context are
            // updated directly below.
            context.createConfigurationContext(config);
            res.updateConfiguration(config, res.getDisplayMetrics());
        } else {
            DisplayMetrics dm = res.getDisplayMetrics();
            config.locale = resetLocale;
            res.updateConfiguration(config, dm);
        }
    }

    /**
     * 获取当前应用的Locale
     */
    public static Locale getAppLocale() {
        Locale appLocale;
        if (Build.VERSION.SDK_INT >= 24) {
            appLocale = LocaleList.getDefault().get(0);
        } else {
            appLocale = Locale.getDefault();
        }

        return appLocale;
    }

    /**
     * 获取系统的Locale
     */
    public static Locale getSystemLocale() {
        // Resources.getSystem reflects the device-wide setting, not the configuration that
        // setApplicationLanguage updates.
        Configuration configuration = Resources.getSystem().getConfiguration();
        Locale locale = configuration.locale;
        Logger.logDebug("SNN", "系统获取  ：getLanguage : " + Locale.getDefault().getLanguage());
        return locale;
    }

    public static String getLocalSaveLanguage(Context context) {
        // 返回语言代码，中文为zh-CN
        String lang = getUserLanguageLocale().getLanguage();
        if (lang.equals("zh")) {
            lang = "zh-CN";
        } else if (lang.equals("en")) {
            lang = "en";
        } else if (lang.equals("ja")) {
            lang = "ja";
        }
        return lang;
    }

}
