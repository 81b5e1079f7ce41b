/*
 * Runtime annotation read by FieldValue on public fields: name() and name2() are the element names
 * matched, type() selects the text conversion, and def() is a value left unwritten.
 */
package com.brabevia.kmlib.kmprintsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface LabelAnnotation {
	String name();
	String name2() default "";
	String type() default "String";
	String def() default "";
}
