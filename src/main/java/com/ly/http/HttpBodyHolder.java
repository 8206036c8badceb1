/*
 * Holds the raw HTTP body for the current thread until reset. getBody returns an empty string
 * instead of null when nothing was set.
 */
package com.ly.http;

import cn.hutool.core.util.StrUtil;

import org.springframework.core.NamedThreadLocal;

/**
 * @Description Http body holder
 */
public class HttpBodyHolder {
    private static final ThreadLocal<String> bodyHolder=new NamedThreadLocal<>("Http Body Data");

    /**
     * 重置
     */
    public static void reset(){
        bodyHolder.remove();
    }

    public static void setBodyHolder(String body) {
        bodyHolder.set(body);
    }

    public static String getBody() {
        return StrUtil.emptyIfNull(bodyHolder.get());
    }
}
