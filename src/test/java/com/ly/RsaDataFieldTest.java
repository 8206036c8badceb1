/*
 * Boots the example application with RSA, with encrypt-data-field set to data and GBK as the
 * servlet charset. A key pair generated at class load is injected into the application's
 * properties. The checks cover a body's data field being decrypted and merged into the body, and
 * non-ASCII text surviving GBK decoding. They also cover responses wrapped as a data field of
 * ciphertext and a data query parameter expanding into real parameters.
 */
package com.ly;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

import com.alibaba.fastjson2.JSON;
import com.ly.example.ExampleApplication;
import com.ly.util.KeyUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * RSA + encrypt-data-field：经真实 Tomcat 调用示例应用
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"common.en-decrypt.type=RSA", "common.en-decrypt.encrypt-data-field=data",
                "server.servlet.encoding.charset=GBK"})
class RsaDataFieldTest {
    // Generated once per class and shared by the client-side RSA and the registered properties, so
    // both ends use the same pair.
    private static final Map<String, String> KEYS = KeyUtil.getRSAKey();
    private static final RSA RSA = SecureUtil.rsa(KEYS.get("privateKey"), KEYS.get("publicKey"));
    private static final String USER = "{\"name\":\"Tom\",\"age\":18}";

    @Autowired
    private TestRestTemplate rest;

    // Runs before the context starts; these keys exist only at runtime, so they cannot go in the
    // annotation's fixed properties.
    @DynamicPropertySource
    static void keys(DynamicPropertyRegistry registry) {
        registry.add("common.en-decrypt.public-key", () -> KEYS.get("publicKey"));
        registry.add("common.en-decrypt.private-key", () -> KEYS.get("privateKey"));
    }

    private String postUser(String body) {
        HttpHeaders headers = new HttpHeaders();
        // Declaring GBK makes TestRestTemplate encode the body in GBK, so the server must decode
        // with the request charset rather than UTF-8.
        headers.setContentType(new MediaType(MediaType.APPLICATION_JSON, Charset.forName("GBK")));
        return rest.postForObject("/example/user", new HttpEntity<>(body, headers), String.class);
    }

    private static String encrypt(String plain) {
        // Encrypts with the public key; the server decrypts with the private key.
        return RSA.encryptHex(plain, KeyType.PublicKey);
    }

    @Test
    void decryptsDataFieldOfBody() {
        assertEquals(USER, postUser("{\"data\":\"" + encrypt(USER) + "\"}"));
        // The decrypted object {"name":"Tom"} is merged with its sibling age, and the result is
        // compared as parsed JSON because field order may differ.
        String merged = postUser("{\"data\":\"" + encrypt("{\"name\":\"Tom\"}") + "\",\"age\":18}");
        assertEquals(JSON.parseObject(USER), JSON.parseObject(merged));
        // Plain "Tom" is not a JSON object, so it replaces the value of data in place and the body
        // keeps its shape.
        assertEquals("{\"data\":\"Tom\",\"age\":18}", postUser("{\"data\":\"" + encrypt("Tom") + "\",\"age\":18}"));
    }

    @Test
    void keepsNonAsciiBodyInRequestCharset() {
        String body = "{\"name\":\"汤姆\",\"title\":\"用户\"}";
        // A body with no data field passes through unchanged, Chinese characters included.
        assertEquals(body, postUser(body));
        String merged = postUser("{\"data\":\"" + encrypt("{\"name\":\"汤姆\"}") + "\",\"title\":\"用户\"}");
        assertEquals(JSON.parseObject(body), JSON.parseObject(merged));
    }

    @Test
    void encryptsAnswerIntoDataField() {
        // The reply is a JSON object whose data field holds the ciphertext, which the private key
        // decrypts.
        String data = JSON.parseObject(rest.getForObject("/example/user", String.class)).getString("data");
        assertEquals(USER, RSA.decryptStr(data, KeyType.PrivateKey));
    }

    @Test
    void decryptsDataParameter() {
        // The data parameter's ciphertext decrypts to a=1&b=x=y, which becomes parameters a and b.
        assertEquals("a=1,b=x=y", rest.getForObject("/example/query?data=" + encrypt("a=1&b=x=y"), String.class));
    }
}
