package com.ly.handler;

import cn.hutool.core.lang.Assert;
import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson2.JSON;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.factory.EncryptFactory;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Created only when common.en-decrypt.type is AES, and then registers itself under that key.
 */
@Component
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.TYPE, havingValue = Constants.AES)
@RequiredArgsConstructor
public class AESHandler implements EncryHandler {
    private final CommonConfig config;

    /**
     * 加密
     *
     * @param o
     * @return
     */
    @Override
    public String encrypt(Object o) {
        // Strings are encrypted as they are; any other object is serialised to JSON first.
        String content = o instanceof String ? o.toString() : JSON.toJSONString(o);
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        String aesKey = config.getEnDecrypt().getSecurityKey();
        // The key is read on every call, so a blank key fails here, not at startup.
        Assert.notBlank(aesKey, "The secret are not exist!");
        // The key is the UTF-8 bytes of the configured string; the output is hex text.
        return SecureUtil.aes(aesKey.getBytes(StandardCharsets.UTF_8)).encryptHex(data);
    }

    /**
     * 解密
     *
     * @param str
     * @return
     */
    @Override
    public String decrypt(String str) {
        String secret = config.getEnDecrypt().getSecurityKey();
        Assert.notBlank(secret, "The secret are not exist!");
        // Expects text produced by encrypt with the same key.
        return SecureUtil.aes(secret.getBytes(StandardCharsets.UTF_8)).decryptStr(str);
    }

    /**
     * Invoked by the containing {@code BeanFactory} after it has set all bean properties
     * and satisfied {@link BeanFactoryAware}, {@code ApplicationContextAware} etc.
     * <p>This method allows the bean instance to perform validation of its overall
     * configuration and final initialization when all bean properties have been set.
     */
    @Override
    public void afterPropertiesSet() {
        EncryptFactory.register(Constants.AES, this);
    }
}
