/*
 * Runtime annotation for fields or methods that holds an element name, an optional second name, a
 * type tag defaulting to "String" and a default value string.
 */
package com.brabevia.kmlib.kmprintsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface DBFieldAnnotation {
	String name();
	String name2() default "";
	String type() default "String";
	String def() default "";
}
