/*
 * Keeps a process-wide map from font name to Typeface, filled once by loadFonts with the four
 * built-in families plus each asset under font/ ending in .TTF, keyed by its base name.
 * getTypeface returns null, and applyTypeface leaves the Paint unchanged, before loadFonts has run
 * or for an unknown name. rootPath only builds a path under the files directory and does not feed
 * the map.
 */
package labelprint;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.imaging.FileNames;
import app.imaging.KMApplication;
import app.imaging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体管理器,导入外部字体文件
 */
public class FontManager {
    private static Map<String, Typeface> typefaces;

    public static Typeface getTypeface(String name) {
        return (typefaces != null && typefaces.size() > 0) ? typefaces.get(name) : null;
    }

    public static void loadFonts(Context context) {
        // A second call returns at once, keeping the map built on the first call.
        if (typefaces != null) {
            return;
        }
        typefaces = new HashMap<>();
        // 默认字体.
        typefaces.put("DEFAULT",Typeface.DEFAULT);
        typefaces.put("MONOSPACE",Typeface.MONOSPACE);
        typefaces.put("SANS_SERIF",Typeface.SANS_SERIF);
        typefaces.put("SERIF",Typeface.SERIF);
        // 读取 font 目录下的 .TTF 字体.
        try {
            String[] filenames=context.getAssets().list("font");
            if(filenames!=null&&filenames.length>0){
                for (String file : filenames){
                    // The suffix check is case-sensitive, so a file named x.ttf is skipped.
                    if(file.endsWith(".TTF")){
                        Typeface tf= Typeface.createFromAsset(context.getAssets(), "font/"+file);
                        String name= FileNames.getBaseName(file);
                        typefaces.put(name,tf);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorDefault(e.getMessage());
        }
    }

    public static void applyTypeface(Paint paint, String name) {
        Typeface tf = FontManager.getTypeface(name);
        if (tf != null) {
            paint.setTypeface(tf);
        }
    }

    /**
     * Folder of font files installed at run time (labels name them by file name), with a trailing
     * slash; "" while no application context exists.
     */
    public static String rootPath() {
        Context context = KMApplication.getContext();
        return context == null ? "" : context.getFilesDir().getAbsolutePath() + "/fonts/";
    }
}
