package com.ly.handler;

import org.springframework.beans.factory.InitializingBean;

/**
 * @Description 加密/解密service
 */
public interface EncryHandler extends InitializingBean {
    /**
     * 加密
     * @param o
     * @return
     */
    String encrypt(Object o);

    /**
     * 解密
     * @param str
     * @return
     */
    String decrypt(String str);
}
