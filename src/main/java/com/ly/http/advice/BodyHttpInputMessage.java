/*
 * Wraps a request message and, in its constructor, reads the whole body, decrypts it with the
 * handler registered for the configured type, and exposes the result as a new in-memory stream
 * with the original headers. With no data field configured, the whole body is the ciphertext. With
 * a field configured, only that field of a JSON object is decrypted and merged back. A whole body
 * that is already JSON, or a body without the field, passes through unchanged.
 */
package com.ly.http.advice;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.ly.config.CommonConfig;
import com.ly.factory.EncryptFactory;
import com.ly.handler.EncryHandler;
import com.ly.util.AdviceUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;

/**
 * @Description Wraper for HttpInputMessage on request body
 */
public class BodyHttpInputMessage implements HttpInputMessage {
    private static final Logger log=LoggerFactory.getLogger(BodyHttpInputMessage.class);
    private HttpHeaders headers;
    private InputStream body;

    /**
     * Return the body of the message as an input stream.
     */
    @Override
    public InputStream getBody() {
        return body;
    }

    /**
     * Return the headers of this message.
     */
    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @SneakyThrows
    public BodyHttpInputMessage(HttpInputMessage inputMessage, CommonConfig.EncryptConfig config) {
        headers=inputMessage.getHeaders();
        HttpServletRequest request = AdviceUtil.getRequest();
        String encryptDataField = config.getEncryptDataField();
        // Uses the request's declared encoding, falling back to UTF-8 when it is blank; the same
        // charset encodes the rebuilt body.
        Charset charset = Charset.forName(StrUtil.blankToDefault(request.getCharacterEncoding(), "UTF-8"));
        if(StrUtil.isBlank(encryptDataField)) {
            // 未指定加解密的字段时，整个body作为密文解密（已是JSON的除外）
            String content = IoUtil.read(inputMessage.getBody(), charset);
            // A body that looks like a JSON object or array is taken as plaintext; for example,
            // one starting with { is passed on without decrypting.
            if(JSONUtil.isTypeJSON(content)){
                log.info("Dectypt Fail,Body is not encrypt,body:({})",content);
                this.body=new ByteArrayInputStream(content.getBytes(charset));
                return;
            }
            // The content is passed twice: once as the ciphertext and once for the debug log.
            String decryptStr=decryptData(config, content,content);

            this.body=new ByteArrayInputStream(decryptStr.getBytes(charset));
        }else {

            String content = IoUtil.read(inputMessage.getBody(), charset);
            if(JSONUtil.isTypeJSONObject(content)){
                JSONObject jsonObject=JSON.parseObject(content);
                String encryptDataFieldValue = jsonObject.getString(encryptDataField);
                // A missing or blank field value leaves the body as read.
                if (StrUtil.isBlank(encryptDataFieldValue)) {
                    this.body=new ByteArrayInputStream(content.getBytes(charset));
                }else{

                    // For example, {"data":"<cipher>","ts":1}, where data decrypts to {"a":1},
                    // becomes {"ts":1,"a":1}. A decrypted array replaces the field's value, and
                    // any other text is put back as a string.
                    if(jsonObject.size()>1){// 不止一个字段
                        String decryptStr=decryptData(config, encryptDataFieldValue,content);
                        if(JSONUtil.isTypeJSONArray(decryptStr)){
                            JSONArray jsonArray=JSON.parseArray(decryptStr);
                            jsonObject.put(encryptDataField,jsonArray);
                        }else if(JSONUtil.isTypeJSONObject(decryptStr)){
                            jsonObject.remove(encryptDataField);
                            JSONObject decryptJSON=JSON.parseObject(decryptStr);
                            jsonObject.putAll(decryptJSON);
                        }else{
                            jsonObject.put(encryptDataField,decryptStr);
                        }
                        String jsonString=JSON.toJSONString(jsonObject);
                        this.body=new ByteArrayInputStream(jsonString.getBytes(charset));
                    }else{// 只有一个字段
                        // With only the encrypted field present, the decrypted text replaces the
                        // whole body, so {"data":"<cipher>"} becomes the plaintext itself.
                        String decryptStr=decryptData(config, encryptDataFieldValue,content);
                        this.body=new ByteArrayInputStream(decryptStr.getBytes(charset));
                    }
                }
            }else{
                // Arrays, plain text and other bodies that are not objects are passed on as read.
                this.body=new ByteArrayInputStream(content.getBytes(charset));
            }
        }
    }

    /**
     * 解密数据
     * @param config
     * @param encryptDataFieldValue
     * @param content
     * @return
     */
    private String decryptData(CommonConfig.EncryptConfig config, String encryptDataFieldValue,String content) {
        // Blank ciphertext returns an empty string without looking up a handler.
        if (StrUtil.isBlank(encryptDataFieldValue)) {
            return "";
        }
        // Throws if no handler is registered for the configured type.
        EncryHandler handler= EncryptFactory.getHandler(config.getType());
        String decryptStr = handler.decrypt(encryptDataFieldValue);

        // The before and after pair is written only when debug logging is enabled.
        if(log.isDebugEnabled()){
            log.info("Before decrypt：({})，After decrypt：({})",content,decryptStr);
        }

        return decryptStr;
    }
}
