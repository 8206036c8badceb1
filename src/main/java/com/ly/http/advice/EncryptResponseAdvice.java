package com.ly.http.advice;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.ly.annotation.Encrypt;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.factory.EncryptFactory;
import com.ly.handler.EncryHandler;
import com.ly.util.AdviceUtil;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.MethodParameter;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * @Description 加密返回的body
 */
@ControllerAdvice
@Order(value = Ordered.LOWEST_PRECEDENCE)
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.ENABLE, havingValue = Constants.TRUE)
@RequiredArgsConstructor
public class EncryptResponseAdvice implements ResponseBodyAdvice {
    /**
     * Lowest precedence makes this run after other response advice, so it encrypts the final body.
     */
    private final CommonConfig config;

    /**
     * Whether this component supports the given controller method return type
     * and the selected {@code HttpMessageConverter} type.
     *
     * @param returnType    the return type
     * @param converterType the selected converter type
     * @return {@code true} if {@link #beforeBodyWrite} should be invoked; {@code false} otherwise
     */
    @Override
    public boolean supports(MethodParameter returnType, Class converterType) {
        // Decided only by AdviceUtil.isSupport with the Encrypt annotation; the return type and
        // converter are ignored.
        return AdviceUtil.isSupport(Encrypt.class);
    }

    /**
     * Invoked after an {@code HttpMessageConverter} is selected and just before
     * its write method is invoked.
     *
     * @param body                  the body to be written
     * @param returnType            the return type of the controller method
     * @param selectedContentType   the content type selected through content negotiation
     * @param selectedConverterType the converter type selected to write to the response
     * @param request               the current request
     * @param response              the current response
     * @return the body that was passed in or a modified (possibly new) instance
     */
    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType, Class selectedConverterType, ServerHttpRequest request, ServerHttpResponse response) {
        CommonConfig.EncryptConfig enDecryptConfig = config.getEnDecrypt();

        // Null or empty bodies, as judged by ObjectUtil.isEmpty, go out unencrypted and without
        // the flag header.
        if (ObjectUtil.isEmpty(body)) {
            return body;
        }
        // The handler lookup comes first, so an unsupported type fails before the response is
        // marked as encrypted.
        EncryHandler handler = EncryptFactory.getHandler(enDecryptConfig.getType());
        if (StrUtil.isNotBlank(enDecryptConfig.getDecryptFlagHeader())) {
            // Tells clients the body is encrypted. The value is always "true".
            response.getHeaders().set(enDecryptConfig.getDecryptFlagHeader(), Boolean.TRUE.toString());
        }
        String encrypt = handler.encrypt(body);
        // With no field name configured, the bare cipher string becomes the body.
        if (StrUtil.isBlank(enDecryptConfig.getEncryptDataField())) {
            return encrypt;
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(enDecryptConfig.getEncryptDataField(), encrypt);
            // A String return is written by a string converter, so the wrapper is serialised here.
            // Other bodies return the object for the JSON converter.
            return body instanceof String ? JSON.toJSONString(jsonObject) : jsonObject;
        }
    }
}
