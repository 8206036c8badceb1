package com.ly.http.advice;

import com.ly.annotation.Decrypt;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.util.AdviceUtil;

import java.lang.reflect.Type;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.MethodParameter;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdvice;

/**
 * @Description 解密请求body
 */
@ControllerAdvice
@Order(value=Ordered.HIGHEST_PRECEDENCE)
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.ENABLE, havingValue = Constants.TRUE)
@RequiredArgsConstructor
public class DecryptRequestAdvice implements RequestBodyAdvice {
    private static final Logger log=LoggerFactory.getLogger(DecryptRequestAdvice.class);
    /**
     * Active only when common.en-decrypt.enable is true. Highest precedence means later request
     * advice receives the decrypted message.
     */
    private final CommonConfig config;

    /**
     * Invoked first to determine if this interceptor applies.
     *
     * @param methodParameter the method parameter
     * @param targetType      the target type, not necessarily the same as the method
     *                        parameter type, e.g. for {@code HttpEntity<String>}.
     * @param converterType   the selected converter type
     * @return {@code true} if {@link #beforeBodyRead} should be invoked; {@code false} otherwise
     */
    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The method parameter and converter are not consulted; only AdviceUtil.isSupport with the
        // Decrypt annotation decides.
        return AdviceUtil.isSupport(Decrypt.class);
    }

    /**
     * Invoked second before the request body is read and converted.
     *
     * @param inputMessage  the request
     * @param parameter     the target method parameter
     * @param targetType    the target type, not necessarily the same as the method
     *                      parameter type, e.g. for {@code HttpEntity<String>}.
     * @param converterType the selected converter type
     * @return the input request or a new instance (never {@code null})
     */
    @Override
    public HttpInputMessage beforeBodyRead(HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The original body stream is consumed here, so the converter reads only the wrapper's
        // decrypted bytes.
        return new BodyHttpInputMessage(inputMessage,config.getEnDecrypt());
    }

    /**
     * Invoked third (and last) after the request body is converted to an Object.
     *
     * @param body          set if the request content is not empty, ({@code!=EMPTY_BODY})set by the last
     *                      {@code RequestBodyAdvice} or the actual decoded value as returned
     *                      by the {@code HttpMessageConverter}
     * @param inputMessage  the request
     * @param parameter     the target method parameter
     * @param targetType    target type, not necessarily the same as the method
     *                      parameter type, e.g. for {@code HttpEntity<String>}.
     * @param converterType the converter used to decode the body
     * @return the same body or a new instance
     */
    @Override
    public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Decryption already happened on the raw bytes, so the converted object is returned as is.
        return body;
    }

    /**
     * Invoked second (and last) if the request body is empty.
     */
    @Override
    public Object handleEmptyBody(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Returned as given; an empty body has nothing to decrypt.
        return body;
    }
}
