/*
 * Holds the shared state and result routing for four permission groups: camera, storage, Bluetooth
 * and a wider share set. Each subclass's check method stores its callback in a static field here.
 * It then either reports a permission already held or asks the system using one of the request
 * codes below. The activity's permission result must then be handed to onRequestResult with that
 * code, which picks the stored callback and reports the outcome.
 */
package com.common.kmpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.common.kmpermission.dispatcher.PermissionUtils;

public class KMPermissionBase {

    /**
     * One callback slot per group. The matching check writes it and onRequestResult reads it, so a
     * later check for the same group replaces the earlier callback.
     */
    static KMPermissionCallBack mcallback_camera;
    static KMPermissionCallBack mcallback_storage;
    static KMPermissionCallBack mcallback_bluetooth;
    static KMPermissionCallBack mcallback_share;
    /**
     * These codes link a system result back to its group, and they are the same codes the
     * subclasses pass to requestPermissions.
     */
    final static int REQUEST_CAMERA = 101;
    final static int REQUEST_STORAGE = 102;
    final static int REQUEST_BLUETOOTH = 103;
    final static int REQUEST_SHARE= 104;
    protected final static String[] requestCamera = {Manifest.permission.CAMERA};
    protected final static String[] requestStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Chosen once, when the class loads. On API 31 (S) and newer it holds the Bluetooth scan and
     * connect permissions; on older versions it holds the three location permissions instead.
     */
    protected final static String[] requestBluetooth = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    protected final static String[] requestShare = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION
    };


    /**
     * These has...Perm helpers only read the current state and never show a prompt.
     */
    public static boolean hasBluetoothPerm(Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, requestBluetooth);
    }

    public static boolean hasCameraPerm(Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, requestCamera);
    }

    public static boolean hasStoragePerm(Activity activity) {
        return PermissionUtils.hasSelfPermissions(activity, requestStorage);
    }

    /**
     * Expects the request code and grant results from the activity's permission-result callback;
     * codes other than the four above are ignored. The group's callback must already have been
     * stored by its check, because it is called without a null test. When
     * PermissionUtils.verifyPermissions accepts the results, the callback gets
     * hasPermission(true), meaning granted after a prompt; otherwise it gets noPermission.
     */
    public static void onRequestResult(Activity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    mcallback_camera.hasPermission(true);
                } else {
                    PermissionUtils.hasSelfPermissions(activity, requestCamera);
                    mcallback_camera.noPermission();
                }
                break;
            case REQUEST_STORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    sendBroadPermitStorage();
                    mcallback_storage.hasPermission(true);
                } else {
                    PermissionUtils.hasSelfPermissions(activity, requestCamera);
                    mcallback_storage.noPermission();
                }
                break;
            case REQUEST_BLUETOOTH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    sendBroadCastPermitBluetooth();
                    mcallback_bluetooth.hasPermission(true);
                } else {
                    PermissionUtils.hasSelfPermissions(activity, requestCamera);
                    mcallback_bluetooth.noPermission();
                }
                break;
            case REQUEST_SHARE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    mcallback_share.hasPermission(true);
                } else {
                    PermissionUtils.hasSelfPermissions(activity, requestShare);
                    mcallback_share.noPermission();
                }
                break;
        }
    }

    public static void sendBroadCastPermitBluetooth() {
        Intent intent = new Intent();
        intent.setAction("com.brabevia.kmlib.permitbluetooth");
        intent.putExtra("obj", "");
    }

    public static void sendBroadPermitStorage() {
        Intent intent = new Intent();
        intent.setAction("com.brabevia.kmlib.permitstorage");
        intent.putExtra("obj", "");
    }
}
