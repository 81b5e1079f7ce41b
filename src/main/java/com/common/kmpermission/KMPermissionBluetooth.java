/*
 * Requests the Bluetooth set chosen in KMPermissionBase. If it is already held, the callback gets
 * hasPermission(false) at once; otherwise the system prompt opens and the answer arrives later
 * through onRequestResult with REQUEST_BLUETOOTH.
 */
package com.common.kmpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.common.kmpermission.dispatcher.PermissionUtils;

public class KMPermissionBluetooth extends KMPermissionBase {
    public static void check(Activity activity,KMPermissionCallBack callback) {
        mcallback_bluetooth = callback;

        if (PermissionUtils.hasSelfPermissions(activity, requestBluetooth)) {
            mcallback_bluetooth.hasPermission(false);
        } else {
            ActivityCompat.requestPermissions(activity, requestBluetooth, REQUEST_BLUETOOTH);
        }
    }


}
