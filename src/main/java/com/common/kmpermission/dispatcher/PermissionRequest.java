/*
 * Request handle whose only operations are proceed and cancel; GrantableRequest extends it with
 * grant.
 */
package com.common.kmpermission.dispatcher;

public interface PermissionRequest {

  void proceed();

  void cancel();
}
