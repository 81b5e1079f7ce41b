/*
 * Requests the whole share set in one prompt: phone state, accounts, calling, storage and fine
 * location. When PermissionUtils reports the set as held, the callback gets hasPermission(false)
 * at once; otherwise the answer arrives through onRequestResult with REQUEST_SHARE.
 */
package com.common.kmpermission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.kmpermission.dispatcher.PermissionUtils;

public class KMPermissionShare extends KMPermissionBase{
    public static void check(Activity activity, KMPermissionCallBack callback) {
        mcallback_share = callback;

        for (String s :requestShare
        ) {
            ContextCompat.checkSelfPermission(activity,s);
        }

        if (PermissionUtils.hasSelfPermissions(activity, requestShare)) {
            mcallback_share.hasPermission(false);
        } else {
            ActivityCompat.requestPermissions(activity, requestShare, REQUEST_SHARE);
        }
    }


}
