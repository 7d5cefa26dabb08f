package com.calnotor.starter.config.bean;

import com.calnotor.ocp.common.language.MessageSourceHelper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * 构建 MessageSource 的配置类
 */
@Configuration
public class MessageSourceConfiguration {
	
	/**
	 * 构建属性资源配置类实例，仅在容器中没有同名 bean 时创建
	 * @return
	 */
    @Bean(name = "messageSource")
    @ConditionalOnMissingBean(name = "messageSource")
    public ResourceBundleMessageSource resourcebundlemessageSource() {
        ResourceBundleMessageSource rbm = new ResourceBundleMessageSource();
        rbm.setDefaultEncoding("UTF-8");
        // Base name "message" resolves message.properties and its locale variants on the
        // classpath, read as UTF-8.
        rbm.setBasename("message");
        return rbm;
    }
    
    @Bean(name = "messageSourceHelper")
    @ConditionalOnMissingBean(name = "messageSourceHelper")
    public MessageSourceHelper messageSourceHelper() {
        MessageSourceHelper rbm = new MessageSourceHelper();
        // Calling the @Bean method inside a @Configuration class returns the same
        // container-managed messageSource bean, not a second instance.
        rbm.setMessageSource(resourcebundlemessageSource());
        return rbm;
    }
    
}
