/*
 * Runtime-visible marker for fields that gives an optional alias and a send method, POST or GET,
 * with POST as the default.
 */
package com.sysaren.linkme.lib.bisflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//参数
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RequestParameter {
    //别名
    String name() default "";
    //发送方式
    METHOD method() default METHOD.POST;



    enum METHOD {POST, GET}
}
