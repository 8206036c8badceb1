/*
 * Captures the encrypted payload at the start of each request and stores it in thread-bound
 * holders, then clears them when the request ends. It lets RequestContextListener bind the request
 * to the thread, fixes the character encoding, records the encrypted query string, reads the whole
 * body into HttpBodyHolder and stores either the whole body or one configured JSON field in
 * EncryptContextHolder. Because reading the body here drains the input stream,
 * RepeatInputStreamFilter later replays it from HttpBodyHolder.
 */
package com.ly.http.listener;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.http.EncryptContextHolder;
import com.ly.http.HttpBodyHolder;
import com.ly.util.AdviceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.ServletRequestEvent;
import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextListener;

/**
 * 请求上下文持有监听
 *
 */
@Component
@EnableConfigurationProperties(ServerProperties.class)
@AllArgsConstructor
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.ENABLE, havingValue = Constants.TRUE)
public class RequestEncryptHolderListenner extends RequestContextListener {

    private static final Logger log = LoggerFactory.getLogger(RequestEncryptHolderListenner.class);

    private final CommonConfig config;

    private final ServerProperties serverProperties;


    @Override
    public void requestInitialized(ServletRequestEvent requestEvent) {
        // Must run first: AdviceUtil.getRequest reads the request that super binds to
        // RequestContextHolder, and without it the call throws.
        super.requestInitialized(requestEvent);

        CommonConfig.EncryptConfig enDecryptConfig = config.getEnDecrypt();

        String encryptDataField = enDecryptConfig.getEncryptDataField();

        HttpServletRequest request = AdviceUtil.getRequest();

        Charset charset = serverProperties.getServlet().getEncoding().getCharset();
        // Uses the server's configured servlet encoding, or UTF-8 when none is set, both for the
        // request encoding and for decoding the body.
        Charset charsetDefaultIfNull = Objects.isNull(charset) ? StandardCharsets.UTF_8 : charset;

        // 需要在获取 ServletInputStream 之前设置字符编码
        // 否则会导致之后的 getCharacterEncoding() 方法获取到的值为 null
        if (request.getCharacterEncoding() == null) {
            try {
                // 设置字符编码
                request.setCharacterEncoding(charsetDefaultIfNull.name());
            } catch (UnsupportedEncodingException e) {
                log.error("un supported Encoding Exception: cause={}, message={}", e.getCause(), e.getMessage());
                // Rethrown unchecked, so the request fails before any body is read.
                throw new RuntimeException(e);
            }
        }

        String parameterEncryptStr = AdviceUtil.getParameterEncryptStr();
        if (StrUtil.isNotBlank(parameterEncryptStr)) {
            EncryptContextHolder.setEncryptParameterHolder(parameterEncryptStr);
        }

        String body;
        try {
            body = IoUtil.read(request.getInputStream(), charsetDefaultIfNull);
        } catch (IOException e) {
            log.warn("Exception occurred while retrieving request body: cause={}, message={}", e.getCause(), e.getMessage());
            // A failed read stores no body and skips the encrypted-body lookup.
            return;

        }

        HttpBodyHolder.setBodyHolder(body);

        // A blank body is still stored for replay, but nothing is recorded as encrypted.
        if (StrUtil.isBlank(body)) {
            return;
        }

        // With no field configured, any JSON body is taken as plaintext and any other non-blank
        // body is stored whole as ciphertext.
        if (StrUtil.isBlank(encryptDataField)) {
            // 如果是json字符串就不是加密字符串了
            if (JSONUtil.isTypeJSON(body)) {
                return;
            }
            // 存储整个请求体
            EncryptContextHolder.setEncryptBodyHolder(body);
        }

        // With a field configured, only a JSON object counts: for example, with field "data",
        // {"data":"abc"} stores "abc", while a missing or blank field stores nothing.
        if (JSONUtil.isTypeJSONObject(body)) {
            JSONObject jsonObject = JSON.parseObject(body);
            String encryptDataFieldStr = jsonObject.getString(encryptDataField);
            if (StrUtil.isNotBlank(encryptDataFieldStr)) {
                EncryptContextHolder.setEncryptBodyHolder(encryptDataFieldStr);
            }
        }
    }


    @Override
    public void requestDestroyed(ServletRequestEvent requestEvent) {
        // Clearing both holders keeps one request's data from reaching the next request served by
        // the same pooled thread; this happens before super unbinds the request context.
        EncryptContextHolder.reset();
        // 清空请求体
        HttpBodyHolder.reset();
        super.requestDestroyed(requestEvent);
    }
}
