/*
 * Base Bluetooth callback with an empty denial handler, so subclasses only need to implement
 * hasPermission.
 */
package com.common.kmpermission;

public abstract class KMPermissionBluetoothCallBack implements KMPermissionCallBack {


    @Override
    public void noPermission() {

    }
}
