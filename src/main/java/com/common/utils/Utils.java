package com.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small app-wide helpers.
 */
public class Utils {

    /** The app's version name, as the settings screen shows it. */
    public static String versionName(Context context) {
        // Returns "" if the package lookup fails.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Every file under dirPath (searched through its subfolders) whose extension is one of
     * extensions, as objects with name, path, lastModified and parentTitle; null when dirPath is
     * not a readable folder.
     */
    public static JSONArray getAllFiles(String parentTitle, String dirPath, String... extensions) {
        // listFiles gives null for a non-folder or unreadable path. At the top that means null; a
        // failing subfolder simply adds nothing.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        // Minute precision in the device locale. One formatter serves each folder level.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses into every subfolder. All matches carry the same parentTitle.
                JSONArray sub = getAllFiles(parentTitle, file.getAbsolutePath(), extensions);
                for (int i = 0; sub != null && i < sub.length(); i++) {
                    array.put(sub.optJSONObject(i));
                }
                continue;
            }
            String name = file.getName();
            for (String extension : extensions) {
                // Only the file name is lower-cased, so extensions must be lowercase and without
                // the dot. Example: "pdf" matches "A.PDF", but "PDF" matches nothing. With no
                // extensions, nothing matches.
                if (name.toLowerCase(Locale.ROOT).endsWith("." + extension)) {
                    try {
                        array.put(new JSONObject()
                                .put("name", name)
                                .put("path", file.getAbsolutePath())
                                .put("lastModified", format.format(new Date(file.lastModified())))
                                .put("parentTitle", parentTitle));
                    } catch (JSONException ignored) {
                        // put only throws for non-finite numbers
                    }
                    // Stops at the first match, so a file fitting two extensions is added once.
                    break;
                }
            }
        }
        return array;
    }
}
