package com.common.kmpermission.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks for the KMPermission classes.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when every permission is held. */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // With no permissions given, this returns true, unlike verifyPermissions.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when a request came back with every permission granted. */
    public static boolean verifyPermissions(int... grantResults) {
        // An empty result, which Android gives for an interrupted request, counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
