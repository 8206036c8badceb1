/*
 * Replaces the request body with a given InputStream. getInputStream wraps that stream in a
 * blocking ServletInputStream, and getReader decodes the same stream with the request's charset.
 * Each call builds a new wrapper around the one shared stream, so all readers share its position.
 */
package com.ly.http.filter;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可重复读取请求体的包装类：请求体从给定的输入流读取
 *
 */
public class RepeatInputStreamRequestWrapper extends HttpServletRequestWrapper {

    private final InputStream body;

    public RepeatInputStreamRequestWrapper(HttpServletRequest request, InputStream body) {
        super(request);
        this.body = body;
    }

    @Override
    public ServletInputStream getInputStream() {
        return new ServletInputStream() {
            // Set on each read and becomes true only once the underlying stream returns -1; before
            // the first read it is false.
            private boolean finished;

            @Override
            public boolean isFinished() {
                return finished;
            }

            @Override
            public boolean isReady() {
                // Always ready, because every read blocks on the underlying stream instead of
                // using async notification.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking servlet IO is not supported, so registering a listener fails at
                // once.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() throws IOException {
                // Only the single-byte read is overridden, so bulk reads inherited from
                // InputStream also go through here byte by byte and keep finished up to date.
                int b = body.read();
                finished = b == -1;
                return b;
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // A null or blank request encoding falls back to UTF-8; a request declaring GBK is decoded
        // as GBK.
        return IoUtil.getReader(getInputStream(), Charset.forName(StrUtil.blankToDefault(getCharacterEncoding(), "UTF-8")));
    }
}
