/*
 * Generates key material as strings: a Base64-encoded 2048-bit RSA key pair, a Base64-encoded AES
 * key from Hutool's default settings, or an AES key of 16, 24 or 32 characters picked at random
 * from a fixed character set. The methods are independent static helpers with no shared state.
 */
package com.ly.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.symmetric.AES;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KeyUtil {
    // 生成RSA密钥对
    public static Map<String, String> getRSAKey() {
        KeyPair keyPair = SecureUtil.generateKeyPair("RSA", 2048);
        RSA rsa = new RSA(keyPair.getPrivate(), keyPair.getPublic());

        // 获取公钥和私钥的字节码
        byte[] publicKeyBytes = rsa.getPublicKey().getEncoded();
        // These are the standard Java encodings, X.509 for the public key and PKCS#8 for the
        // private key, and callers loading the keys back must expect them.
        byte[] privateKeyBytes = rsa.getPrivateKey().getEncoded();

        // 使用hutool的Base64编码成字符串
        String publicKeyBase64 = Base64.encode(publicKeyBytes);
        String privateKeyBase64 = Base64.encode(privateKeyBytes);

        HashMap<String, String> map = new HashMap<>();
        map.put("publicKey", publicKeyBase64);
        map.put("privateKey", privateKeyBase64);

        return map;
    }

    // 生成AES密钥
    public static String getAESKey() {
        AES aes = new AES(); // 使用默认参数创建，随机生成密钥
        byte[] keyBytes = aes.getSecretKey().getEncoded(); // 获取密钥字节
        return Base64.encode(keyBytes); // 将字节编码为Base64字符串
    }

    public static String getAESKey(Integer keyLength) {
        // The allowed lengths match 128-, 192- and 256-bit AES keys when each character takes one
        // byte; any other value, e.g. 20, throws, and a null argument fails on unboxing.
        if (keyLength !=32 && keyLength !=24 && keyLength !=16) {
            throw new IllegalArgumentException("The AES key length must be 32, 24, or 16");
        }

        // 定义基础字符集
        String baseCharacters = "abcdefghijklmnopqrsduvwxyzABCDEFGHIJKLMNOPQRSDUVWXYZ1234567890_-+={[}]'<,>.?/!@$%^&*()~`";
        // 使用安全随机数从字符集中选取字符
        SecureRandom random = new SecureRandom();
        // Each of the keyLength positions takes a SecureRandom index below the set's length, so
        // characters may repeat.
        StringBuilder builder = new StringBuilder(keyLength);
        for (int i = 0; i < keyLength; i++) {
            builder.append(baseCharacters.charAt(random.nextInt(baseCharacters.length())));
        }
        return builder.toString();
    }

}
