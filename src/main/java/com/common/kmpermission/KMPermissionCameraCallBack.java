/*
 * Base camera callback with an empty denial handler, so subclasses only need to implement
 * hasPermission.
 */
package com.common.kmpermission;

public abstract class KMPermissionCameraCallBack implements KMPermissionCallBack {

    @Override
    public void noPermission() {

    }
}
