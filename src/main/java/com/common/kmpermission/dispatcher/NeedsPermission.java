package com.common.kmpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps this in class files but not for reflection at runtime.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NeedsPermission {
  String[] value();

  /**
   * API level limit for requesting the permission; 0 means no limit.
   */
  int maxSdkVersion() default 0;
}
