/*
 * Holds encrypted request data per thread, with the body and the parameter in two separate
 * thread-locals, so code running later on the same thread can read them. Values stay on the thread
 * until reset is called, so a pooled thread keeps them into its next use unless it is reset.
 */
package com.ly.http;

import com.ly.en.EncryHolderEnum;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.NamedThreadLocal;

/**
 * @Description Holder for encrypt request && response,including BODY/PARAMETER
 */
public class EncryptContextHolder {
    private static final ThreadLocal<String> encryptParameterHolder=new NamedThreadLocal<>("Encrypt Parameter Data");
    private static final ThreadLocal<String> encryptBodyHolder=new NamedThreadLocal<>("Encrypt Body Data");

    /**
     * 重置
     */
    public static void reset(){
        // Removes both entries rather than setting them to null, so the thread keeps no leftover
        // value.
        encryptParameterHolder.remove();
        encryptBodyHolder.remove();
    }

    public static void setEncryptParameterHolder(String encryptParameter) {
        encryptParameterHolder.set(encryptParameter);
    }

    public static void setEncryptBodyHolder(String encryptBody) {
        encryptBodyHolder.set(encryptBody);
    }

    /**
     * 获取加密的参数
     * @return
     */
    public static Map<EncryHolderEnum,String> getEncrypt(){
        String encryptBody=encryptBodyHolder.get();
        String encryptParameter=encryptParameterHolder.get();
        // Builds a new map on each call that always holds both keys; a value is null when its
        // setter was not called on this thread.
        Map<EncryHolderEnum,String> map = new HashMap<>();
        map.put(EncryHolderEnum.BODY,encryptBody);
        map.put(EncryHolderEnum.PARAMETER,encryptParameter);
        return map;
    }

    public static String getEncryptParameter() {
        return encryptParameterHolder.get();
    }

    public static String getEncryptBody() {
        return encryptBodyHolder.get();
    }
}
