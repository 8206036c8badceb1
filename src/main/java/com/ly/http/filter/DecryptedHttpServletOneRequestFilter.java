/*
 * Expands an encrypted query parameter into ordinary request parameters before the controller sees
 * them. It first binds the request to Spring's request and locale holders, because AdviceUtil
 * resolves the target handler and the request from that thread-bound context. If the handler's
 * Decrypt or EnDeCrypt annotation does not enable decryption, or no encrypted string is found, the
 * request passes on unchanged. Otherwise the string is decrypted by the handler chosen from the
 * configured type, split into key=value pairs, merged over a copy of the existing parameters, and
 * the request is wrapped so that later code reads the merged map.
 */
package com.ly.http.filter;

import cn.hutool.core.util.StrUtil;

import com.ly.annotation.Decrypt;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;
import com.ly.factory.EncryptFactory;
import com.ly.util.AdviceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 一次性解密
 *
 */
@Order(-9899)
@Component
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.ENABLE, havingValue = Constants.TRUE)
@AllArgsConstructor
public class DecryptedHttpServletOneRequestFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(DecryptedHttpServletOneRequestFilter.class);

    private final CommonConfig config;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        CommonConfig.EncryptConfig enDecryptConfig = config.getEnDecrypt();

        // 设置到当前请求上下文，方便在其他地方获取
        ServletRequestAttributes attributes = new ServletRequestAttributes(request);
        // Uses the attribute name RequestContextListener uses for its own attributes, so these
        // replace the ones the listener stored when the request started.
        request.setAttribute(RequestContextListener.class.getName() + ".REQUEST_ATTRIBUTES", attributes);

        // 获取客户端请求的本地化信息
        LocaleContextHolder.setLocale(request.getLocale());
        // 设置到当前请求上下文
        RequestContextHolder.setRequestAttributes(attributes);

        // 如果不支持解密，直接交给下一个过滤器
        if (!AdviceUtil.isSupport(Decrypt.class)) {
            filterChain.doFilter(request, response);
            return;
        }

        // Copied below, so original parameters stay visible unless a decrypted pair reuses the
        // same name, in which case the decrypted value wins.
        Map<String, String[]> parameterMap = request.getParameterMap();

        String parameterEncryptStr = AdviceUtil.getParameterEncryptStr();
        if (StrUtil.isBlank(parameterEncryptStr)) {
            filterChain.doFilter(request, response);
            return;
        }

        // Reached only with a non-blank encrypted string; a failing decrypt propagates out of the
        // filter.
        String decryptStr = EncryptFactory.getHandler(enDecryptConfig.getType()).decrypt(parameterEncryptStr);

        // 按照 & 进行分割
        String[] datas = decryptStr.split("&");

        // 创建一个新的参数 Map
        Map<String, String[]> newParams = new HashMap<>(parameterMap);

        // Example: a decrypted text "a=1&b=x=y&c" yields a→["1"], b→["x=y"] and c→[""]; each key
        // gets exactly one value, and a repeated key keeps the last one.
        for (String data : datas) {
            // 使用 indexOf 找到第一个等号
            int firstEqualsIndex = data.indexOf('=');

            // 如果没有找到等号，整个 data 作为键，值为空字符串
            if (firstEqualsIndex == -1) {
                newParams.put(data, new String[]{""});
                continue;
            }

            // 分割键和值
            String key = data.substring(0, firstEqualsIndex);
            // Everything after the first '=' is kept, including any further '=' characters.
            String value = data.substring(firstEqualsIndex + 1);
            // 将新的键值对添加到参数 Map 中
            newParams.put(key, new String[]{value});
        }

        // 使用自定义的包装类包装请求
        DecryptedHttpServletRequestWrapper wrapper = new DecryptedHttpServletRequestWrapper(request, newParams);

        // 将请求传递给下一个过滤器或处理程序
        filterChain.doFilter(wrapper, response);
    }

}
