/*
 * Replaces the request body stream with one rebuilt from the text that the request listener stored
 * in HttpBodyHolder. With Order Integer.MIN_VALUE it runs ahead of the other ordered filters, so
 * every later filter and the controller read that stored body instead of the drained container
 * stream.
 */
package com.ly.http.filter;

import cn.hutool.core.util.StrUtil;

import com.ly.constant.Constants;
import com.ly.http.HttpBodyHolder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 解决流在关闭情况下多次读取的问题
 *
 */
@Order(Integer.MIN_VALUE)
@Component
@ConditionalOnProperty(prefix = Constants.ENDECRYPT, name = Constants.ENABLE, havingValue = Constants.TRUE)
public class RepeatInputStreamFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // Replays the body captured by the listener, because the listener already consumed the
        // original stream; with no body held, an empty body is replayed.
        RepeatInputStreamRequestWrapper repeatInputStreamRequestWrapper = new RepeatInputStreamRequestWrapper(request, new ByteArrayInputStream(HttpBodyHolder.getBody().getBytes(StrUtil.blankToDefault(request.getCharacterEncoding(), "UTF-8"))));
        // The text is re-encoded with the request's declared encoding, which the listener sets to
        // the server charset when it was missing; a blank encoding falls back to UTF-8.
        filterChain.doFilter(repeatInputStreamRequestWrapper, response);
    }
}
