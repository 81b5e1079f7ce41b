package com.common.kmpermission;

/**
 * afterPrompt is false when the permission was already held, and true when it was granted after a
 * prompt.
 */
public interface KMPermissionCallBack {

    void hasPermission(boolean afterPrompt);

    void noPermission();

}
