/*
 * Gets bundled asset files out of the application package: copying one asset into a per-mode app
 * directory and returning its path, listing asset names that match a file pattern, copying an
 * asset tree to a target path, and reading a text asset into a string. When no Context is passed,
 * getClonedFile and getFiles use KMApplication.getContext(). getClonedFile reuses an existing copy
 * and otherwise writes to a ".tmp" file that is renamed to the target once the copy reports
 * success. The shared Log field records failures of getClonedFile and getFiles.
 */
package com.brabevia.kmlib.kmcommon.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.imaging.FileNames;
import app.imaging.KMApplication;
import app.imaging.Logger;
import app.imaging.Logger2;
import app.imaging.PathUtils;

public abstract class KMAssets {

    public static final Logger2 Log = Logger2.get("KMCommon");

    public static String getClonedFile(String prebuiltFileName) {
        return getClonedFile(null, prebuiltFileName);
    }

    /**
     * Mode 0, which is Context.MODE_PRIVATE, so this copies into the private "assets" directory.
     */
    public static String getClonedFile(Context context, String prebuiltFileName) {
        return getClonedFile(context, prebuiltFileName, 0);
    }

    public static String getClonedFile(String prebuiltFileName, int mode) {
        return getClonedFile(null, prebuiltFileName, mode);
    }

    /**
     * Extra mode accepted only by getClonedFile, selecting the "fonts" directory opened as
     * private.
     */
    public static final int MODE_SHAREDFONTS = 0x15e1;

    /**
     * Returns the absolute path of the copied asset, or null when there is no context, the name is
     * empty, getDir throws SecurityException, or the copy fails.
     */
    public static String getClonedFile(Context context, String prebuiltFileName, int mode) {
        InputStream in = null;
        if (context == null) {
            context = KMApplication.getContext();
            if (context == null) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(prebuiltFileName)) {
            File file;
            String dirName;
            // MODE_WORLD_READABLE and any unknown mode use "assets_pub"; unknown modes are still
            // passed to getDir unchanged.
            switch (mode) {
                case Context.MODE_PRIVATE:
                    dirName = "assets";
                    break;

                case Context.MODE_WORLD_READABLE:
                    dirName = "assets_pub";
                    break;

                case KMAssets.MODE_SHAREDFONTS:
                    // The custom value is swapped for a real Context mode before it reaches
                    // getDir.
                    mode = Context.MODE_PRIVATE;
                    dirName = "fonts";
                    break;

                default:
                    dirName = "assets_pub";
                    break;
            }
            // Calls to getDir from all callers of this class are serialized on the class lock.
            synchronized (KMAssets.class) {
                try {
                    file = context.getDir(dirName, mode);
                } catch (SecurityException e) {
                    Log.errorFormat("KMAssets.getClonedFile(%s) failed for %s", prebuiltFileName, e.toString());
                    return null;
                }
            }
            String target = PathUtils.appendSeparator(file.getAbsolutePath());
            target += prebuiltFileName;
            // An existing file is returned as is, so a copy made earlier is never refreshed from
            // the asset.
            if (FileNames.exists(target)) {
                return target;
            }
            // Bytes go to the temporary name first, so the target name only appears after
            // FileNames.copy reports success.
            String temp = target + ".tmp";
            try {
                in = context.getAssets().open(prebuiltFileName);
                if (FileNames.copy(in, temp)) {
                    file = new File(temp);
                    file.renameTo(new File(target));
                    return target;
                }
                else {
                    // A failed copy removes the partial temporary file.
                    FileNames.deleteFile(temp);
                }
            } catch (IOException e) {
                Log.errorFormat("KMAssets.getClonedFile(%s) failed for %s", prebuiltFileName, e.toString());
                FileNames.deleteFile(temp);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从Asset中获取文件，成功后返回文件路径列表，异常时返回null
     */
    public static ArrayList<String> getFiles(String path) {
        // Splits path into an asset directory and a file name or pattern; an empty name becomes
        // "*", and FileNames.getPattern turns it into the regex each listed name must fully match.
        Context context = KMApplication.getContext();
        if (context == null) {
            return null;
        }
        if (path == null) {
            path = "";
        }
        String assetsDir = FileNames.getDirectory(path);
        String filePtnOrName = FileNames.getFileName(path);

        filePtnOrName = TextUtils.isEmpty(filePtnOrName) ? "*" : filePtnOrName;
        Pattern ptn = FileNames.getPattern(filePtnOrName);

        // Returns an empty list when nothing matches, and null when listing throws.
        try {
            ArrayList<String> outList = new ArrayList<String>();
            String[] fileNames = context.getAssets().list(assetsDir);
            if (fileNames != null && fileNames.length > 0) {
                for (String fileName : fileNames) {
                    if (ptn.matcher(fileName).matches()) {
                        // Each entry is the directory part joined directly to the listed name.
                        outList.add(assetsDir + fileName);
                    }
                }
            }
            return outList;
        } catch (Throwable e) {
            Log.errorFormat("KMAssets.getFiles(%s) failed for %s", path, e.toString());
        }
        return null;
    }

    /**
     * 拷贝assets里面的文件到指定目录
     *
     * @param context        上下文
     * @param assetsFileDir  assets内文件路径
     * @param targetFilePath 目标文件路径
     * @param cover          是否覆盖已经存在的目标文件
     */
    public static boolean copyFilesFromAssets(Context context, String assetsFileDir, String targetFilePath, boolean cover) {
        // Recursive: a non-empty list() result is taken as a directory and mirrored under
        // targetFilePath, anything else is copied as a single file.
        try {
            String fileNames[] = context.getAssets().list(assetsFileDir);//获取assets目录下的所有文件及目录名
            if (fileNames != null && fileNames.length > 0) {//如果是目录
                File file = new File(targetFilePath);
                // An existing directory is reused; if it is missing and mkdirs fails, the copy
                // stops with false.
                if (!file.exists() && !file.mkdirs()) {
                    return false;
                }
                for (String fileName : fileNames) {
                    // The first failing child ends the walk with false; files copied before it
                    // stay in place.
                    if (!copyFilesFromAssets(context, assetsFileDir + "/" + fileName, targetFilePath + "/" + fileName, cover)) {
                        return false;
                    }
                }
            } else {//如果是文件
                File file = new File(targetFilePath);
                // An existing target file counts as success unless cover asks to overwrite it.
                if (file.exists() && !cover) {
                    return true;
                }
                InputStream is = context.getAssets().open(assetsFileDir);
                FileOutputStream fos = new FileOutputStream(file);
                // The asset is streamed through a 1024-byte buffer until read returns -1.
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
            return true;
        } catch (Exception e) {
            Logger.logPlain("拷贝内置文件报错" + e.getMessage());
            return false;
        }
    }

    /**
     * Lines are appended without separators, so an asset holding "a" and "b" on two lines gives
     * "ab". On IOException the text read so far is returned, possibly "".
     */
    public static String loadString(Context context, String fileName) {
        BufferedReader br;
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            br = new BufferedReader(new InputStreamReader(assets.open(fileName)));

            String line = null;
            while (null != (line = br.readLine())) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
