/*
 * Gathers the library's beans into one configuration: the RSA and AES handlers, the logging
 * aspect, the request-decrypt and response-encrypt advices, the properties class, two request
 * filters and a listener. They are registered by @Import rather than by package scanning, so a
 * host application gets all of them by loading this one class.
 */
package com.ly.config;

import com.ly.aspect.PrintLogAspect;
import com.ly.handler.AESHandler;
import com.ly.handler.RSAHandler;
import com.ly.http.advice.DecryptRequestAdvice;
import com.ly.http.advice.EncryptResponseAdvice;
import com.ly.http.filter.DecryptedHttpServletOneRequestFilter;
import com.ly.http.filter.RepeatInputStreamFilter;
import com.ly.http.listener.RequestEncryptHolderListenner;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        RSAHandler.class,
        AESHandler.class,
        PrintLogAspect.class,

        DecryptRequestAdvice.class,
        EncryptResponseAdvice.class,
        
        CommonConfig.class,

        DecryptedHttpServletOneRequestFilter.class,
        RepeatInputStreamFilter.class,
        RequestEncryptHolderListenner.class
})
public class CommonAutoConfiguration {

}
