/*
 * Method annotation whose value lists permission strings, with class-file retention, so it is
 * invisible to run-time reflection.
 */
package com.common.kmpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnPermissionDenied {
  String[] value();
}
