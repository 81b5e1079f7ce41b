/*
 * Keeps one process-wide map from font name to Typeface. init fills it once with the four system
 * families plus every .ttf or .TTF file in the assets font folder, keyed by FileNames.getBaseName
 * of the file name. While the map exists, init does nothing; release drops the map so the next
 * init rebuilds it. Before init, or for an unknown name, getEmbedFont returns null and
 * setEmbedFont leaves the Paint unchanged.
 */
package com.brabevia.kmlib.kmpresent;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import app.imaging.FileNames;
import app.imaging.Logger;

public class KMPrintFonts {

    private static Map<String, Typeface> installedFonts;

    public static void init(Context context) {
        if (installedFonts != null) return;

        installedFonts = new HashMap<>();
        installedFonts.put("DEFAULT", Typeface.DEFAULT);
        installedFonts.put("MONOSPACE", Typeface.MONOSPACE);
        installedFonts.put("SANS_SERIF", Typeface.SANS_SERIF);
        installedFonts.put("SERIF", Typeface.SERIF);

        //遍历 Asset目录下所有字体文件，并加载
        try {
            String[] tmps = context.getAssets().list("font");
            if (tmps != null && tmps.length > 0) {
                for (String ttf : tmps) {
                    // The suffix test accepts only these two spellings, so files such as "A.Ttf"
                    // or "A.otf" are skipped.
                    if (ttf.endsWith(".TTF") || ttf.endsWith(".ttf")) {
                        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/" + ttf);
                        String fontname = FileNames.getBaseName(ttf);
                        // A file whose base name matches an existing key, including the four
                        // system names, replaces that entry.
                        installedFonts.put(fontname, tf);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing or creating a typeface ends the scan, and entries put
            // before it stay in the map.
            Logger.logErrorDefault(e.getMessage());
        }
    }

    public static void release() {
        installedFonts = null;
    }


    //获取指定嵌入字体
    public static Typeface getEmbedFont(String fontname) {
        if (installedFonts != null && installedFonts.size() > 0)
            return installedFonts.get(fontname);
        return null;
    }

    /**
     * 设置渲染字体.可能是默认系统字体也可能是外置字体
     */
    public static void setEmbedFont(Paint paint, String fontname) {
        Typeface tf = getEmbedFont(fontname);
        if (tf != null)
            paint.setTypeface(tf);
    }

}
