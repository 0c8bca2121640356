/*
 * Marks fields for JSON mapping and is kept at runtime for reflection, with an optional JSON name,
 * object class name and default value, all empty by default.
 */
package com.galnovik.toolkit.toolkit.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解析Json 注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NetJsonFiled {

    /**
     * 字段名称
     */
    String name() default "";

    String objClassName() default "";

    /**
     * 字段默认值设定
     */
    String defaultValue() default "";
}
