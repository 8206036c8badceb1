package com.ly.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 打印接口日志注解
 */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PrintLog {
    /**
     * 接口名
     * @return
     */
    String title() default "";

    /**
     * 是否打印日志
     * @return
     */
    boolean printLog() default true;

    /**
     * 是否打印入参
     * @return
     */
    boolean printInArgs() default true;



    /**
     * 是否打印出参
     * @return
     */
    boolean printOutArgs() default true;
}
