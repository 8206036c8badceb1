/*
 * Boots the example application on a random Tomcat port with two extra controllers and calls it
 * over HTTP, checking AES behaviour end to end. Annotated responses come back as a JSON string of
 * ciphertext with an X-Encrypted header. Encrypted bodies and query strings are decrypted before
 * binding, and plain JSON still passes. Method-level annotations override a class-level
 * @EnDeCrypt, and EncryptContextHolder keeps the ciphertext as received. PrintLog output for
 * entry, return and exception is read from captured stdout.
 */
package com.ly;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import com.alibaba.fastjson2.JSON;
import com.ly.annotation.Decrypt;
import com.ly.annotation.EnDeCrypt;
import com.ly.annotation.Encrypt;
import com.ly.annotation.PrintLog;
import com.ly.example.ExampleApplication;
import com.ly.http.EncryptContextHolder;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * AES：经真实 Tomcat 调用示例应用
 */
@SpringBootTest(classes = {ExampleApplication.class, AesEnDecryptTest.PlainController.class, AesEnDecryptTest.EnDeCryptController.class},
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class AesEnDecryptTest {
    // Client-side cipher with a 16-byte key; every round trip here only matches if the application
    // is configured with these same key bytes.
    private static final AES AES = SecureUtil.aes("1234567890abcdef".getBytes(StandardCharsets.UTF_8));
    // Expected user JSON; its key order matches the LinkedHashMap in ExampleController.user, which
    // is why plain string equality works.
    private static final String USER = "{\"name\":\"Tom\",\"age\":18}";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private EnDeCryptController enDeCryptController;

    // Carries no encryption annotations, giving a baseline where bodies pass through unchanged and
    // no X-Encrypted header is set.
    @RestController
    public static class PlainController {
        @PostMapping("/plain")
        public Map<String, Object> plain(@RequestBody Map<String, Object> body) {
            return body;
        }
    }

    // The class-level @EnDeCrypt covers every handler here, and each method switches off one
    // direction to show that the method annotation wins.
    @RestController
    @EnDeCrypt
    @RequestMapping("/test")
    public static class EnDeCryptController {
        /**
         * With decryption off, the ciphertext reaches the method untouched, but class-level
         * encryption still applies to the reply, so the caller decrypts the response to get back
         * the ciphertext it sent.
         */
        @Decrypt(false)
        @PostMapping("/raw")
        public String raw(@RequestBody String body) {
            return body;
        }

        @Encrypt(false)
        @PostMapping("/holder")
        public String bodyHolder(@RequestBody Map<String, Object> body) {
            // Decryption still runs, so name comes from the decrypted body, while the holder
            // returns the ciphertext as received; with encryption off the reply stays readable.
            return body.get("name") + "," + EncryptContextHolder.getEncryptBody();
        }

        @Encrypt(false)
        @GetMapping("/holder")
        public String parameterHolder(@RequestParam String a) {
            // The whole query string is ciphertext with no parameter name, and it is decrypted to
            // "a=1" before a is bound.
            return a + "," + EncryptContextHolder.getEncryptParameter();
        }

        /**
         * Has no URL mapping and is called directly on the injected bean, so the PrintLog advice
         * logs outside any request, which is why the logged path is empty.
         */
        @PrintLog(title = "失败")
        public String fail(RuntimeException e) {
            throw e;
        }
    }

    private ResponseEntity<String> post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity(path, new HttpEntity<>(body, headers), String.class);
    }

    @Test
    void encryptsAnnotatedResponseOnly() {
        ResponseEntity<String> encrypted = rest.getForEntity("/example/user", String.class);
        assertEquals("true", encrypted.getHeaders().getFirst("X-Encrypted"));
        // The body is a JSON string literal, so it is parsed first to strip the quotes and then
        // decrypted.
        assertEquals(USER, AES.decryptStr(JSON.parseObject(encrypted.getBody(), String.class)));

        ResponseEntity<String> plain = post("/plain", USER);
        assertEquals(USER, plain.getBody());
        assertNull(plain.getHeaders().getFirst("X-Encrypted"));
    }

    @Test
    void decryptsBodyAndLetsJsonThrough() {
        assertEquals(USER, post("/example/user", AES.encryptHex(USER)).getBody());
        // Unencrypted JSON sent to a decrypting endpoint is bound as is.
        assertEquals("{\"name\":\"Ann\"}", post("/example/user", "{\"name\":\"Ann\"}").getBody());
    }

    @Test
    void decryptsQueryString() {
        // Decrypts to a=1&b=x=y, and b keeps its inner '=', giving b=x=y.
        assertEquals("a=1,b=x=y", rest.getForObject("/example/query?" + AES.encryptHex("a=1&b=x=y"), String.class));
        // With no query at all, the required parameter a is missing and the request fails with
        // 400.
        assertEquals(HttpStatus.BAD_REQUEST, rest.getForEntity("/example/query", String.class).getStatusCode());
    }

    @Test
    void enDeCryptAndMethodAnnotationWins() {
        // /example/echo both decrypts the request and encrypts the reply, so the echoed body has
        // to be decrypted before comparing.
        String echo = JSON.parseObject(post("/example/echo", AES.encryptHex(USER)).getBody(), String.class);
        assertEquals(USER, AES.decryptStr(echo));

        String cipher = AES.encryptHex("secret");
        assertEquals(cipher, AES.decryptStr(post("/test/raw", cipher).getBody()));
    }

    @Test
    void holderKeepsRawCiphertext() {
        String body = AES.encryptHex(USER);
        assertEquals("Tom," + body, post("/test/holder", body).getBody());
        String parameter = AES.encryptHex("a=1");
        assertEquals("1," + parameter, rest.getForObject("/test/holder?" + parameter, String.class));
    }

    @Test
    void printsLog(CapturedOutput output) {
        post("/example/user", AES.encryptHex(USER));
        String line = "应用服务:example,方法名:save,接口名:保存用户,请求路径:/example/user,";
        // The logged argument is the bound Map after decryption, printed with Map.toString.
        assertTrue(output.getOut().contains("进入," + line + "方法入参:[{name=Tom, age=18}]"));
        assertTrue(output.getOut().contains("返回," + line + "方法反参:" + USER));

        IllegalStateException e = new IllegalStateException("boom");
        // assertSame proves the advice rethrows the very same exception object instead of wrapping
        // it.
        assertSame(e, assertThrows(IllegalStateException.class, () -> enDeCryptController.fail(e)));
        assertTrue(output.getOut().contains("异常,应用服务:example,方法名:fail,接口名:失败,请求路径:,发生异常,case:null,msg:boom"));
    }
}
