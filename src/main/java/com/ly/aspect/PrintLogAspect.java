/*
 * Wraps every method marked with PrintLog, directly or through its class, and logs three kinds of
 * line: an entry line, an exit line with the elapsed milliseconds, and an error line when the call
 * throws. The annotation found decides whether anything is logged and whether arguments and the
 * JSON result are shown; a method's annotation wins over its class's. CommonConfig's log section
 * decides whether the application and method names start each line. One prefix, built before the
 * call, is shared by all three log lines.
 */
package com.ly.aspect;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSON;
import com.ly.annotation.PrintLog;
import com.ly.config.CommonConfig;
import com.ly.constant.Constants;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 打印接口出入参数
 */
@Component
@Aspect
@ConditionalOnProperty(prefix = Constants.LOG, name = Constants.ENABLE, havingValue = Constants.TRUE)
@AllArgsConstructor
public class PrintLogAspect {
    private static final Logger log = LoggerFactory.getLogger(PrintLogAspect.class);

    private final CommonConfig config;

    @Around("@annotation(com.ly.annotation.PrintLog) || " +
            "@within(com.ly.annotation.PrintLog)")
    public Object printLogAround(ProceedingJoinPoint joinPoint) throws Throwable{
        // This is dereferenced below without a null check, so it relies on the common.log
        // properties being bound.
        CommonConfig.LogConfig logConfig = config.getLog();

        long start = System.currentTimeMillis();
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String methodName = joinPoint.getSignature().getName();
        // This is the runtime class of the target, so the class-level annotation and the method
        // are looked up on the implementing class rather than on the interface in the signature.
        Class<?> clazz = joinPoint.getTarget().getClass();
        PrintLog classPrintLog = AnnotationUtil.getAnnotation(clazz, PrintLog.class);

        // This is an empty string when no request is bound to the current thread, e.g. for a call
        // made outside an HTTP request.
        String path = Optional.ofNullable((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .map(ServletRequestAttributes::getRequest).map(HttpServletRequest::getRequestURI)
                .orElse("");

        Object[] args = joinPoint.getArgs();
        Object result = null;

        StringBuilder sb = new StringBuilder();
        // With these defaults, nothing is logged at all when no annotation is found.
        boolean printInArgs = false;
        boolean printOutArgs = false;
        boolean printLog = false;
        String title = "";

        // 获取方法的参数类型
        Class<?>[] parameterTypes = methodSignature.getMethod().getParameterTypes();
        // 使用反射获取方法
        Method method = ReflectUtil.getMethod(clazz,methodName,parameterTypes);
        // Looking the method up again by name and parameter types on the runtime class finds an
        // annotation placed on the implementation, even when the signature's method is declared on
        // an interface.
        PrintLog printLogMethodAnnotation = AnnotationUtil.getAnnotation(method,PrintLog.class);
        // 方法注解优先于类注解
        PrintLog printLogAnnotation = Objects.nonNull(printLogMethodAnnotation) ? printLogMethodAnnotation : classPrintLog;
        if (Objects.nonNull(printLogAnnotation)){
           printInArgs = printLogAnnotation.printInArgs();
           printOutArgs = printLogAnnotation.printOutArgs();
           printLog = printLogAnnotation.printLog();
           title = printLogAnnotation.title();

        }

        // Each argument is rendered with toString, e.g. the arguments (5, "abc") give [5, abc].
        String methodArgs = Arrays.toString(joinPoint.getArgs());


        // 应用名称
        String applicationName = logConfig.getApplicationName();
        // 是否打印方法名称
        boolean printMethodName = logConfig.isPrintMethodName();
        // 是否打印应用名称
        boolean printApplicationName = logConfig.isPrintApplicationName();
        if (StrUtil.isNotBlank(applicationName) && printApplicationName){
            sb.append("应用服务:").append(applicationName).append(",");
        }
        if (printMethodName){
            sb.append("方法名:").append(methodName).append(",");
        }

        if (StrUtil.isNotBlank(title)) {
             sb.append("接口名:").append(title).append(",");
        }
        // The path is always appended, so with no request the prefix ends in 请求路径:, followed by
        // nothing.
        sb.append("请求路径:").append(path).append(",");


        if (printLog){
            String inArgsStr = printInArgs ? StrUtil.format("方法入参:{}",methodArgs): "";
            log.info("进入,"+sb+inArgsStr);
        }

        try {
            result = joinPoint.proceed(args);
        }catch (Throwable throwable){
            if (printLog) {
                // cause为具体的异常，msg为异常信息
                log.error("异常," + sb + "发生异常,case:{},msg:{}", throwable.getCause(), throwable.getMessage());
            }
            // The original throwable is rethrown after logging, so callers see the same exception.
            throw throwable;
        }finally {
            // This runs on success and on failure; after an exception result is still null, yet
            // the exit line is still written.
            if (printLog) {
                String resultStr = printOutArgs ? StrUtil.format("方法反参:{}", JSON.toJSONString(result)) : "";
                log.info("返回," + sb + resultStr + "接口耗时:{} 毫秒", System.currentTimeMillis() - start);
            }
        }
        return result;
    }



}
