/*
 * A static, thread-safe registry that maps an encryption type to its handler. Handlers add
 * themselves when the container initialises them, and request and response code looks them up by
 * the configured type.
 */
package com.ly.factory;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.ly.handler.EncryHandler;

import java.util.Map;
import java.util.Objects;

/**
 * @Description encrypt工厂类
 */
public class EncryptFactory {
    private static final Map<String, EncryHandler> MAP = MapUtil.newConcurrentHashMap();

    /**
     * 获取service
     * @param encryptType
     * @return
     */
    public static EncryHandler getHandler(String encryptType) {
        EncryHandler handler = MAP.get(encryptType);
        // An unregistered type throws an exception naming it, for example when type RSA is
        // configured but only the AES handler was registered.
        Assert.notNull(handler, "Encrypt type is not support,type:({})", encryptType);
        return handler;
    }

    /**
     * 注册
     * @param encryptType
     * @param handler
     */
    public static void register(String encryptType, EncryHandler handler) {
        // A blank type or a null handler is ignored without error, and registering an existing
        // type replaces the earlier handler.
        if (StrUtil.isBlank(encryptType) || Objects.isNull(handler)) {
            return;
        } else {
            MAP.put(encryptType, handler);
        }
    }
}
