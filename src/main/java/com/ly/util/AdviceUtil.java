/*
 * Helpers that work on the request bound to the current thread: deciding whether its controller
 * method's annotations enable encryption or decryption, and finding the encrypted query string.
 * The request is taken from RequestContextHolder, so callers must run on the request thread after
 * the context is bound. The annotation lookup asks Spring MVC's requestMappingHandlerMapping for
 * the handler, so it also works in a filter, before DispatcherServlet dispatches.
 */
package com.ly.util;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.ly.annotation.Decrypt;
import com.ly.annotation.EnDeCrypt;
import com.ly.annotation.Encrypt;
import com.ly.config.CommonConfig;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 切面工具
 *
 */
public class AdviceUtil {

    private static final Logger log = LoggerFactory.getLogger(AdviceUtil.class);

    /**
     * Resolved once when the class is loaded, so the Spring context must be ready by then;
     * isSupport fetches the bean again on each call.
     */
    private static final CommonConfig config = SpringUtil.getBean(CommonConfig.class);


    /**
     * 是否支持进行加解密
     * <br>
     * 注意：优先级 {方法上的注解 > 类上的注解}
     *
     * @param tClass 注解Class
     * @param <T>    注解类型
     * @return true 支持，false 不支持
     */
    public static <T extends Annotation> boolean isSupport(Class<T> tClass) {

        CommonConfig config = SpringUtil.getBean(CommonConfig.class);

        // A missing bean or configuration counts as disabled.
        Boolean enable =
                Optional.ofNullable(config).map(CommonConfig::getEnDecrypt).map(CommonConfig.EncryptConfig::isEnable).orElse(false);

        if (!enable) {
            return false;
        }

        T annotation = getAnnotation(tClass);

        // Method-over-class precedence is resolved per annotation type first, e.g. class
        // @Decrypt(false) with method @EnDeCrypt(true) gives false, while a handler that has only
        // a class-level @EnDeCrypt(true) gives true for isSupport(Decrypt.class).
        if (Objects.isNull(annotation)) {
            EnDeCrypt enDeCryptAnnotation = getAnnotation(EnDeCrypt.class);
            return Objects.nonNull(enDeCryptAnnotation) && enDeCryptAnnotation.value();
        }


        // 如果注解是 Decrypt 或 Encrypt 类型，判断它的值
        if (annotation instanceof Decrypt) {
            return ((Decrypt) annotation).value();
        }

        if (annotation instanceof Encrypt) {
            return ((Encrypt) annotation).value();
        }

        // 默认返回，不支持
        return false;
    }

    /**
     * 获取一个注解
     * <br>
     * 注意：优先级 {方法上的注解 > 类上的注解}
     *
     * @param annotationClass 注解Class
     * @param <T>             注解类型
     * @return aop 切面处理方法的注解
     */
    public static <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        try {
            // 1. 获取请求映射处理器
            RequestMappingHandlerMapping bean = SpringUtil.getBean("requestMappingHandlerMapping");

            HttpServletRequest request = getRequest();

            // 2. 查询当前请求对应的的原始 Controller 方法
            HandlerExecutionChain handlerChain = bean.getHandler(request);

            // Requests with no matching mapping, or with handlers that are not controller methods,
            // have no annotations to read.
            if (handlerChain == null || !(handlerChain.getHandler() instanceof HandlerMethod)) {
                return null;
            }
            // 3. 获取方法上和类上的注解
            HandlerMethod handlerMethod = (HandlerMethod) handlerChain.getHandler();

            Class<?> beanType = handlerMethod.getBeanType();

            T classAnnotation = beanType.getAnnotation(annotationClass);

            T methodAnnotation = handlerMethod.getMethodAnnotation(annotationClass);

            // 优先级 方法 > 类
            return Objects.nonNull(methodAnnotation) ? methodAnnotation : classAnnotation;

        } catch (Exception e) {
            // Any lookup failure is treated as no annotation, so isSupport then reports false.
            e.printStackTrace();
            log.warn("Exception occurred while retrieving annotation: cause={}, message={}", e.getCause(), e.getMessage());
        }

        // 如果没有获取到，则返回 null
        return null;
    }

    /**
     * 获取请求对象
     *
     * @return HttpServletRequest
     */
    public static HttpServletRequest getRequest() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Throws NullPointerException when called outside a thread with a bound request.
        Objects.requireNonNull(attributes, "Failed to retrieve HttpServletRequest, make sure the method call is in the requesting thread!");
        return attributes.getRequest();
    }

    /**
     * 获取请求参数中的加密字符串
     *
     * @return 未配置加密字段时为第一个参数名，否则为加密字段对应的值
     */
    public static String getParameterEncryptStr() {
        HttpServletRequest request = AdviceUtil.getRequest();

        CommonConfig.EncryptConfig enDecryptConfig = config.getEnDecrypt();

        String encryptDataField = enDecryptConfig.getEncryptDataField();

        Map<String, String[]> parameterMap = request.getParameterMap();

        String encryptStr;
        if (StrUtil.isBlank(encryptDataField)) {
            // With no field configured, the first parameter name is the ciphertext, as in a query
            // string made of the encrypted text alone; with no parameters the result is null,
            // which callers treat as blank.
            encryptStr = CollectionUtil.getFirst(parameterMap.keySet());
        } else {
            // 使用请求参数，作为解密字段
            String[] encryptDataFieldValue = parameterMap.get(encryptDataField);
            // Only the first value of the field is used; a missing field gives an empty string.
            encryptStr = Objects.nonNull(encryptDataFieldValue) ? encryptDataFieldValue[0] : "";
        }
        return encryptStr;
    }

}
