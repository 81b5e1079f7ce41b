package com.android.labelprintsdk.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.imaging.ToastUtil;

import com.android.labelprintsdk.BuildConfig;
import com.android.labelprintsdk.dialog.PrivacyPopup;
import com.android.labelprintsdk.dialog.ProjectPopup;
import com.common.Constant;
import com.common.http.HttpCallBack;
import com.common.http.HttpUtils;
import com.common.kmpermission.KMPermissionBluetooth;
import com.common.kmpermission.KMPermissionBluetoothCallBack;
import com.common.kmpermission.dispatcher.PermissionUtils;
import com.common.utils.SharedPreferencesUtil;
import com.lxj.xpopup.XPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screens' shared actions: the project picker, the privacy consent, permissions and the
 * version check.
 */
public class MainTabPresenter {

    /**
     * From Android 12 (S), Bluetooth scan and connect are runtime permissions. Earlier versions
     * needed location permission to scan.
     */
    private static final String[] BLUETOOTH_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public MainTabPresenter() {
    }

    /** The project picker; it closes only once a project is chosen. */
    public void showProjectPop(Activity activity, ProjectPopup.OnProjectPopupCallBack callBack) {
        new XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new ProjectPopup(activity, callBack))
                .show();
    }

    /** Asks for the Bluetooth permissions at start when they are not held yet. */
    public void checkSelfPermission(Activity activity) {
        // Nothing is done with the result here.
        KMPermissionBluetooth.check(activity, new KMPermissionBluetoothCallBack() {
            @Override
            public void hasPermission(boolean afterPrompt) {
            }
        });
    }

    /** The privacy consent, until it has been accepted. */
    public void isPrivacyOk(Activity activity) {
        // The default false means the popup is shown on a first launch.
        if ((boolean) SharedPreferencesUtil.getData(Constant.Key.IS_PRIVACY_OK, false)) {
            return;
        }
        new XPopup.Builder(activity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new PrivacyPopup(activity))
                .show();
    }

    /**
     * Requests the Bluetooth permissions; the platform answers through the activity's
     * onRequestPermissionsResult with REQUEST_PERMISSION_BLUETOOTH, at once when they are held.
     */
    public void initBluetoothPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, BLUETOOTH_PERMISSIONS, Constant.RequestCode.REQUEST_PERMISSION_BLUETOOTH);
    }

    /** True when storage may be read; otherwise asks for it and returns false. */
    public boolean checkStoragePermission(Activity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            return true;
        }
        // The answer arrives later with REQUEST_PERMISSION_STORAGE, so the caller must try again
        // then.
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, Constant.RequestCode.REQUEST_PERMISSION_STORAGE);
        return false;
    }

    /**
     * Asks the update server for the latest version. A newer one is offered in a dialog (a forced
     * upgrade cannot be dismissed); otherwise a manual check says this is the latest version and
     * an automatic one stays silent. The check time and the forced flag are stored.
     */
    public void checkVersion(Activity activity, boolean auto) {
        HttpUtils.get(Constant.Url.CHECK_VERSION, new HttpCallBack() {
            @Override
            public void onSuccess(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // An unparsable body takes the failure path: a manual check reports failure
                    // and an automatic one stays silent.
                    onFailure(e.getMessage());
                    return;
                }
                // optInt gives 0 for a missing or non-numeric versionCode, which is not newer than
                // any positive build number.
                boolean newer = json.optInt("versionCode") > BuildConfig.VERSION_CODE;
                // A forced flag on a version that is not newer is ignored, so IS_FORCED_UPGRADE is
                // cleared once the app is current.
                boolean forced = newer && json.optBoolean("forced");
                // Stored on every parsed answer, for automatic and manual checks alike, whether or
                // not an update exists.
                SharedPreferencesUtil.putData(Constant.Key.CHECK_VERSION_TIME, System.currentTimeMillis());
                SharedPreferencesUtil.putData(Constant.Key.IS_FORCED_UPGRADE, forced);
                if (newer) {
                    showUpgradeDialog(activity, json.optString("versionName"), json.optString("content"), json.optString("downloadUrl"), forced);
                } else if (!auto) {
                    ToastUtil.show("当前已是最新版本");
                }
            }

            @Override
            public void onFailure(String message) {
                if (!auto) {
                    ToastUtil.show("检查更新失败");
                }
            }
        });
    }

    private void showUpgradeDialog(Activity activity, String versionName, String content, String downloadUrl, boolean forced) {
        // The answer can arrive after the activity started closing, and a dialog cannot be shown
        // on it then.
        if (activity.isFinishing()) {
            return;
        }
        // The positive button gets a null listener here and its own listener after show(). The
        // default listener dismisses on every tap, which a forced upgrade must not do.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + versionName)
                .setMessage(content)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", null);
        if (!forced) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.show();
        // getButton returns the button only once the dialog has been shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A forced dialog stays open, so coming back from the download page still shows it.
            if (!forced) {
                dialog.dismiss();
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        });
    }
}
