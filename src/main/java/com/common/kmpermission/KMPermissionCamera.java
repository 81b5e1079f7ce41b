/*
 * Requests the camera permission. If it is already held, the callback gets hasPermission(false) at
 * once; otherwise the system prompt opens and the answer comes back through onRequestResult with
 * REQUEST_CAMERA.
 */
package com.common.kmpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.common.kmpermission.dispatcher.PermissionUtils;

public class KMPermissionCamera extends KMPermissionBase{
    public static void check(Activity activity, KMPermissionCallBack callback) {
        mcallback_camera = callback;

        if (PermissionUtils.hasSelfPermissions(activity, requestCamera)) {
            mcallback_camera.hasPermission(false);
        } else {
            ActivityCompat.requestPermissions(activity, requestCamera, REQUEST_CAMERA);
        }
    }
}
