/*
 * Base storage callback whose denial handler only writes an error-level log under the tag
 * "noPermission"; subclasses implement hasPermission.
 */
package com.common.kmpermission;

import android.util.Log;

public abstract class KMPermissionStorageCallBack implements KMPermissionCallBack {

    @Override
    public void noPermission() {
        Log.e("noPermission","在设置-应用-e维护-权限中开启存储权限，以正常使用保存标签等功能");

    }

}
