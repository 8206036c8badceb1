package com.ly.handler;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.lang.Assert;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import com.alibaba.fastjson2.JSON;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.factory.EncryptFactory;

import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Created only when common.en-decrypt.type is RSA, and then registers itself under that key.
 */
@Component
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.TYPE, havingValue = Constants.RSA)
@RequiredArgsConstructor
public class RSAHandler implements EncryHandler {
    private final CommonConfig config;

    /**
     * 加密
     * @param o
     * @return
     */
    @Override
    public String encrypt(Object o) {
        String content = o instanceof String ? o.toString() : JSON.toJSONString(o);

        byte[] data = content.getBytes(StandardCharsets.UTF_8);

        RSA rsa=getRsa();

        // Encrypts with the public key while decrypt uses the private key, so the two must be a
        // matching pair.
        return rsa.encryptHex(data,KeyType.PublicKey);
    }

    /**
     * 解密
     * @param str
     * @return
     */
    @Override
    public String decrypt(String str) {

        RSA rsa=getRsa();

        return rsa.decryptStr(str,KeyType.PrivateKey);
    }

    /**
     * Invoked by the containing {@code BeanFactory} after it has set all bean properties
     * and satisfied {@link BeanFactoryAware}, {@code ApplicationContextAware} etc.
     * <p>This method allows the bean instance to perform validation of its overall
     * configuration and final initialization when all bean properties have been set.
     */
    @Override
    public void afterPropertiesSet() {
        EncryptFactory.register(Constants.RSA, this);
    }

    /**
     * 获取rsa
     *
     * @return
     */
    private RSA getRsa() {
        // Both keys are required on every call, even though each operation uses only one of them.
        Assert.notBlank(config.getEnDecrypt().getPrivateKey(), "The privateKey are not exist!");
        Assert.notBlank(config.getEnDecrypt().getPublicKey(), "The publicKey are not exist!");

        // Keys are configured as Base64 text and decoded again on each call.
        byte[] privateKey = Base64.decode(config.getEnDecrypt().getPrivateKey());
        byte[] publicKey = Base64.decode(config.getEnDecrypt().getPublicKey());

        return SecureUtil.rsa(privateKey, publicKey);
    }
}
