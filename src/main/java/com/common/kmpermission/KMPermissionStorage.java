/*
 * Gets storage access in two stages on Android 11 (API 30, R) and newer: first all-files access
 * through the system settings screen, then the read and write runtime permissions. Older versions
 * go straight to the runtime step. The settings screen is opened through the activity's
 * LauncherForStorageCheck. doCallback can resume the runtime step using the callback saved in
 * KMPermissionBase.
 */
package com.common.kmpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.common.base.BaseActivity;
import com.common.kmpermission.dispatcher.PermissionUtils;

public class KMPermissionStorage extends KMPermissionBase{

    public static void check(Activity activity, KMPermissionCallBack callback) {
        mcallback_storage = callback;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R){
            checkTradition(activity,callback);
            return;
        }
        if(Environment.isExternalStorageManager()){
            checkTradition(activity,callback);
        }else{
            // Only a BaseActivity has the launcher. For any other activity nothing is launched and
            // the callback is never called.
            if(activity instanceof BaseActivity){
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:"+activity.getPackageName()));
                ((BaseActivity) activity).LauncherForStorageCheck.launch(intent);


            }
        }
    }

    /**
     * If read and write storage are already held, reports hasPermission(false). Otherwise it shows
     * the prompt with REQUEST_STORAGE, and the result returns through onRequestResult.
     */
    public static void checkTradition(Activity activity, KMPermissionCallBack callback) {
        mcallback_storage = callback;
        String[] requestStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.hasSelfPermissions(activity, requestStorage)) {
            mcallback_storage.hasPermission(false);
        } else {
            ActivityCompat.requestPermissions(activity, requestStorage, REQUEST_STORAGE);
        }
    }

    /**
     * Reruns the runtime step with the last stored storage callback. check or checkTradition must
     * have run first, or that callback is null.
     */
    public static void doCallback(Activity activity){
        checkTradition(activity, mcallback_storage);
    }
}
