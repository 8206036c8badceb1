/*
 * Example endpoints under /example, one per annotation combination: an encrypted response, a
 * decrypted body, decrypted query parameters, and both directions together. The class-level
 * @PrintLog covers the endpoints, and save gives its own title that appears in the logs.
 */
package com.ly.example;

import com.ly.annotation.Decrypt;
import com.ly.annotation.EnDeCrypt;
import com.ly.annotation.Encrypt;
import com.ly.annotation.PrintLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口
 */
@RestController
@RequestMapping("/example")
@PrintLog
public class ExampleController {

    /**
     * 返回加密
     */
    @Encrypt
    @GetMapping("/user")
    public Map<String, Object> user() {
        // LinkedHashMap keeps name before age, so the serialized JSON matches the expected string
        // exactly.
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", "Tom");
        user.put("age", 18);
        return user;
    }

    /**
     * 请求体解密
     */
    @Decrypt
    @PrintLog(title = "保存用户")
    @PostMapping("/user")
    public Map<String, Object> save(@RequestBody Map<String, Object> user) {
        // Returns the bound map so callers can see what decryption produced.
        return user;
    }

    /**
     * 请求参数解密
     */
    @Decrypt
    @GetMapping("/query")
    public String query(@RequestParam String a, @RequestParam String b) {
        // Both parameters are required; a request missing either one gets 400.
        return "a=" + a + ",b=" + b;
    }

    /**
     * 请求体解密，返回加密
     */
    @EnDeCrypt
    @PostMapping("/echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        // Echoes the decrypted body, and the reply is encrypted again.
        return body;
    }
}
