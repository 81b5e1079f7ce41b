/*
 * Type-level marker with no elements. It is kept only in class files, so reflection cannot read it
 * at run time.
 */
package com.common.kmpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
