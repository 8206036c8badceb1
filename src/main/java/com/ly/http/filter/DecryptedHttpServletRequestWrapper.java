/*
 * Wraps a request so that every parameter lookup reads from a supplied map of already decrypted
 * parameters instead of the container's own query or form parsing, while headers, body and
 * everything else still come from the wrapped request.
 */
package com.ly.http.filter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 解密后的请求参数包装类：参数从解密后的参数 Map 读取
 *
 */
public class DecryptedHttpServletRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Stored by reference, so later changes the caller makes to this map show through every
     * getter.
     */
    private final Map<String, String[]> params;

    public DecryptedHttpServletRequestWrapper(HttpServletRequest request, Map<String, String[]> params) {
        super(request);
        this.params = params;
    }

    @Override
    public String getParameter(String name) {
        String[] values = params.get(name);
        // A missing name and an empty array both give null; for {"a": ["1","2"]},
        // getParameter("a") returns "1".
        return values == null || values.length == 0 ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // Callers get a read-only view, but the arrays inside it are the stored ones.
        return Collections.unmodifiableMap(params);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(params.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        // Returns the stored array itself, not a copy.
        return params.get(name);
    }
}
