/*
 * Plain unit tests without a Spring context. They check KeyUtil key sizes, an AES round trip with
 * a generated key, and the errors thrown for an unknown cipher type or missing keys.
 */
package com.ly;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.RSA;

import com.ly.config.CommonConfig;
import com.ly.factory.EncryptFactory;
import com.ly.handler.AESHandler;
import com.ly.handler.RSAHandler;
import com.ly.util.KeyUtil;

import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 密钥生成与加解密处理器的错误路径
 */
class KeyAndHandlerTest {

    /**
     * Builds a minimal config holding only the security key, so no RSA private key is set.
     */
    private static CommonConfig config(String securityKey) {
        CommonConfig.EncryptConfig enDecrypt = new CommonConfig.EncryptConfig();
        enDecrypt.setSecurityKey(securityKey);
        CommonConfig config = new CommonConfig();
        config.setEnDecrypt(enDecrypt);
        return config;
    }

    @Test
    void keyLengths() {
        for (int length : new int[]{16, 24, 32}) {
            // getAESKey(n) returns a string of n characters, matching the 16-, 24- and 32-byte AES
            // key sizes.
            assertEquals(length, KeyUtil.getAESKey(length).length());
        }
        // 20 is not an AES key size, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> KeyUtil.getAESKey(20));
        // Only the public key is loaded, just to read its modulus, which must be 2048 bits.
        RSA rsa = SecureUtil.rsa(null, KeyUtil.getRSAKey().get("publicKey"));
        assertEquals(2048, ((RSAPublicKey) rsa.getPublicKey()).getModulus().bitLength());
    }

    @Test
    void generatedAesKeyWorksAsSecurityKey() {
        AESHandler handler = new AESHandler(config(KeyUtil.getAESKey()));
        // The no-argument key works directly as the security key for an encrypt/decrypt round
        // trip.
        assertEquals("{\"a\":1}", handler.decrypt(handler.encrypt("{\"a\":1}")));
    }

    @Test
    void refusesUnknownTypeAndBlankKeys() {
        assertThrows(IllegalArgumentException.class, () -> EncryptFactory.getHandler("SM4"));
        assertEquals("The secret are not exist!",
                assertThrows(IllegalArgumentException.class, () -> new AESHandler(config(" ")).encrypt("x")).getMessage());
        assertEquals("The privateKey are not exist!",
                assertThrows(IllegalArgumentException.class, () -> new RSAHandler(config(null)).decrypt("x")).getMessage());
    }
}
