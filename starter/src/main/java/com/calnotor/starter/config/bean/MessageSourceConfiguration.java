/*
 * Builds the application's message source from the calnotor.main.message.* properties and wraps it
 * in a MessageSourceHelper. Each bean is registered only when no bean of the same name exists yet,
 * so an application can supply its own.
 */
package com.calnotor.starter.config.bean;

import com.calnotor.ocp.common.language.MessageSourceHelper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

/**
 * Defaults apply when the calnotor.main.message.* properties are absent: basename
 * classpath:message, encoding UTF-8, cache -1.
 */
@Configuration
public class MessageSourceConfiguration {
	@Value("${calnotor.main.message.lang:cn}")
	private String lang;
	@Value("${calnotor.main.message.file:classpath:message}")
	private String basename;
	@Value("${calnotor.main.message.cache:-1}")
	private int cache;
	@Value("${calnotor.main.message.prior:false}")
	private boolean prior;

	@Bean(name = "messageSource")
	@ConditionalOnMissingBean(name = "messageSource")
	public ReloadableResourceBundleMessageSource resourcebundlemessageSource() {
		ReloadableResourceBundleMessageSource rbm = new ReloadableResourceBundleMessageSource();
		rbm.setDefaultEncoding("UTF-8");

		System.out.println("calnotor.main.message.lang : " + lang);
		System.out.println("calnotor.main.message.file : " + basename);
		System.out.println("calnotor.main.message.cache: " + cache);
		System.out.println("calnotor.main.message.prior: " + prior);

		rbm.setBasename(basename);
		// A negative value, such as the default -1, makes Spring cache loaded bundles forever; a
		// positive value rechecks the files after that many seconds.
		rbm.setCacheSeconds(cache);
		return rbm;
	}

	@Bean(name = "messageSourceHelper")
	@ConditionalOnMissingBean(name = "messageSourceHelper")
	public MessageSourceHelper messageSourceHelper() {
		MessageSourceHelper helper = new MessageSourceHelper();
		// Inside this @Configuration class the call goes through Spring's proxy, so while this
		// method's bean is registered the helper gets that messageSource bean and not a second
		// instance.
		helper.setMessageSource(resourcebundlemessageSource());
		return helper;
	}

}
