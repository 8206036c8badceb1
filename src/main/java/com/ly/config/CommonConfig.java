/*
 * Binds properties under the common prefix into two nested groups: en/decrypt settings (type,
 * enable flag, data field name, Base64 keys and a header name) and log settings, which
 * PrintLogAspect reads to build its message prefix.
 */
package com.ly.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "common")
@Data
public class CommonConfig {
    
    /**
     * Field names map to relaxed property keys, e.g. common.en-decrypt.public-key binds publicKey.
     */
    private EncryptConfig enDecrypt;
    
    /**
     * This stays null when no common.log properties are set, and PrintLogAspect dereferences the
     * result of getLog() directly.
     */
    private LogConfig log;


    @Data
    public static class EncryptConfig {

        private String type;
        /**
         * 是否启动全局拦截
         */
        private boolean enable;

        /**
         *  加密数据字段
         */
        private String encryptDataField;

        /**
         * RSA公私密钥
         * BASE64编码格式
         */
        private String publicKey;
        /**
         * RSA私钥
         * BASE64编码格式
         */
        private String privateKey;

        /**
         * AES密钥
         * BASE64编码格式
         */
        private String securityKey;

        /**
         * 请求头解密标记名称
         * 解密标记
         */
        private String decryptFlagHeader;
    }


    @Data
    public static class LogConfig {
        /**
         *  是否开启日志打印
         */
        private boolean enable;
        /**
         * 应用名称
         */
        private String applicationName;

        /**
         * 是否打印应用名称
         */
        private boolean printApplicationName;


        /**
         * 是否打印方法名称
         */
        private boolean printMethodName ;


    }
}
