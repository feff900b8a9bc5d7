package com.cytemex.job.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a String field checked by ExportSapFacturation.checkNull: it may not be null for the listed
 * request types, and may not be longer than length when length is positive. With the defaults the
 * field is never required and its length is not checked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckNullableByType {

	TypeRequest[] type() default {};

	long length() default -1;
}
