/*
 * Loads label definitions and preview images from the app's assets, keyed by a project folder, and
 * keeps the chosen project, label, language ID and language data in shared preferences. Asset
 * paths are built as "<project>/label/<label>" for the XML and "<project>/image/<label>.png" for
 * the preview, so the stored project and label names together pick both files. A failed asset read
 * is logged or printed and turned into null or an empty array instead of being thrown.
 */
package com.android.labelprintsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.imaging.Logger;

import com.android.labelprintsdk.mode.LanguageData;
import com.common.Constant;
import com.common.utils.SharedPreferencesUtil;
import com.brabevia.kmlib.kmprintsdk.entity.LabelXml;
import com.brabevia.kmlib.kmprintsdk.entity.labelEntity.LabelModel;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    private static InputStream getInputStreamByName(Context mCont, String fileName) throws IOException {
        final Bitmap decodeStream = BitmapFactory.decodeStream(mCont.getAssets().open(fileName));
        return mCont.getAssets().open(fileName);
    }

    /**
     * A labelName that names an existing file on disk is loaded from that file and the project is
     * ignored; otherwise an empty projectName falls back to the stored project, and the XML is
     * parsed from assets. Example: project "P" and label "a.xml" read asset "P/label/a.xml". A
     * missing asset returns null.
     */
    public static LabelModel getLabels(Context mCont, String projectName, String labelName) {
        if (new File(labelName).isFile()) {
            return LabelXml.loadLabelFromFile(labelName);
        }
        if (TextUtils.isEmpty(projectName)) {
            projectName = FileUtils.getCheckProjectName();
        }
        try {
            String assetFile = projectName + "/label/" + labelName;
            InputStream is = FileUtils.getInputStreamByName(mCont, assetFile);
            // This model only serves as the receiver of fromXmlStream, and its result replaces it.
            LabelModel labelModel = new LabelModel("", 100, 100);
            labelModel = labelModel.fromXmlStream(is);
            return labelModel;
        } catch (IOException e) {
            Logger.logPlain(e.getMessage());
            return null;
        }
    }

    /**
     * Lists the asset entries under projectName; if listing throws, the initial empty array is
     * returned.
     */
    public static String[] getAssetsFileNames(Context mCont, String projectName) {
        String[] fileName = new String[]{};
        try {
            fileName = mCont.getAssets().list(projectName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static Bitmap getImgFromAssets(Context mCont) {
        String projectName = FileUtils.getCheckProjectName();
        // The preview image shares the label's base name: a stored label "a.xml" in project "P"
        // maps to "P/image/a.png". The method returns null when the image can't be opened.
        String assetFile = projectName + "/image/" + FileUtils.getLabelName().replace(".xml", ".png");
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mCont.getAssets().open(assetFile));
        } catch (IOException e) {
            e.printStackTrace();
        }  //配置你的图片路径就行xxx/image
        return bitmap;
    }

    /**
     * 保存当前检查的项目
     */
    public static void saveProjectName(String name) {
        SharedPreferencesUtil.putData(Constant.Key.PROJECT_NAME, name);
    }

    public static void saveLabelName(String name) {
        SharedPreferencesUtil.putData(Constant.Key.LABEL_NAME, name);
    }

    public static void saveLanguageID(String languageID) {
        SharedPreferencesUtil.putData(Constant.Key.LANGUAGE_ID, languageID);
    }

    public static void saveLanguageData(LanguageData languageData) {
        SharedPreferencesUtil.putData(Constant.Key.LANGUAGE_DATA, new Gson().toJson(languageData));
    }

    public static String getLabelName() {
        return (String) SharedPreferencesUtil.getData(Constant.Key.LABEL_NAME, "");
    }

    public static String getCheckProjectName() {
        return (String) SharedPreferencesUtil.getData(Constant.Key.PROJECT_NAME, "");
    }

    /**
     * Only the project key is cleared; the stored label name stays.
     */
    public static void removeProject() {
        SharedPreferencesUtil.remove(Constant.Key.PROJECT_NAME);
    }

    /**
     * True once a non-empty project name has been stored.
     */
    public static boolean isCheckProject() {
        return !TextUtils.isEmpty(getCheckProjectName());
    }
}
