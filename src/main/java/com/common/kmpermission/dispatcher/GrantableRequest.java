/*
 * A PermissionRequest that adds a third operation, grant, alongside proceed and cancel.
 */
package com.common.kmpermission.dispatcher;

public interface GrantableRequest extends PermissionRequest {

  void grant();
}
