/*
 * Exposes shared service beans whose settings come from the Spring Environment, either through
 * injected placeholder fields or through direct property reads. Creating the ServiceVersion bean
 * also logs the connection-pool settings of the "mallpub" data source. The message helper is wired
 * to the messageSource bean defined in this class.
 */
package com.calnotor.starter.config.mall;

import com.calnotor.ocp.common.language.MessageSourceHelper;
import com.calnotor.ocp.common.rest.ServiceVersion;
import com.calnotor.ocp.common.util.RestClientUtils;
import com.calnotor.ocp.common.util.UniqueID;
import com.calnotor.starter.config.bean.MessageSourceConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;

/**
 * Spring configuration that builds the shared service beans (version info, messages, unique IDs,
 * REST client) from environment properties, using the defaults in each placeholder when a key is
 * absent. Its two message beans give way to MessageSourceConfiguration's, which is loaded first.
 */
@AutoConfigureAfter(MessageSourceConfiguration.class)
@Configuration
public class CommonConfig {

    @Autowired
    public Environment env;

    private Logger log = LoggerFactory.getLogger(CommonConfig.class);  
    
	/**
	 * Unlike the calnotor keys below, this placeholder has no default, so info.buildtimestamp (and
	 * info.version) must be defined for the configuration to load.
	 */
	@Value("${info.buildtimestamp}")
	String versiondate;
	
	@Value("${info.version}")
	String version;
	
	/**
	 * Kept as a String and passed unchanged to UniqueID.setHostId, so the default of 60 arrives as
	 * the text "60".
	 */
	@Value("${calnotor.mall.uniqueid.hostid:60}")
	String hostid;
	
	/**
	 * Spring splits a placeholder at its first colon, so the default here is the whole string
	 * "OBJ:restinfogetfromenv", which becomes the third RestClientUtils constructor argument.
	 */
	@Value("${calnotor.rest.filepath:OBJ:restinfogetfromenv}")
	String config;
	
	@Value("${calnotor.rest.poolSize:60}")
	int rest_poolSize;
	
	@Value("${calnotor.rest.maxWait:10000}")
	int maxWait;
	
	/**
	 * The two timeouts travel in the client-properties map, while poolSize and maxWait go to the
	 * constructor.
	 */
	@Value("${calnotor.rest.connectTimeout:200}")
	int connectTimeout;
	
	@Value("${calnotor.rest.readTimeout:20000}")
	int readTimeout;
	
	@Bean(name="ServiceVersion") 
	public ServiceVersion serviceVersion(){
		
		// Combines the two info fields: version "1.0" and build stamp "B7" give "1.0 build B7".
		ServiceVersion sv = new ServiceVersion(version+" build "+versiondate,
								"y","json");
		
		// The data source settings are logged after this line and before the bean is returned.
		log.info("--------------------------ServiceVersion init success!-----------------------------------------");
		
		/*
		 * 输出数据库配置表信息
		 */
		PrintProperties("mallpub");
		
		return sv;
	}
	
	/**
	 * Logs the pool settings under calnotor.dataSource.<dbkey>; values shown with defaults print
	 * the default when the key is unset.
	 */
	private void PrintProperties(String dbkey) {
		
		String prestr = "calnotor.dataSource."+dbkey;
		
		log.info(prestr);
    					
		log.info("driverClassName:"+env.getProperty(prestr+".driverClassName"));
		log.info("url:"+env.getProperty(prestr+".url"));
		log.info("username:"+env.getProperty(prestr+".username"));
		// Only whether a password is set is logged, never its value.
		log.info("password:"+(env.getProperty(prestr+".password") == null ? "null" : "******"));
		log.info("maxActive:"+env.getProperty(prestr+".maxActive","50"));
		// The log label says maxWait but the key read is maxWaitMillis; the defaults on this and
		// the following lines only affect what is printed.
		log.info("maxWait:"+env.getProperty(prestr+".maxWaitMillis","60000"));
		log.info("maxIdle:"+env.getProperty(prestr+".maxIdle","20"));
		log.info("minIdle:"+env.getProperty(prestr+".minIdle","3"));
		log.info("removeAbandoned:"+env.getProperty(prestr+".removeAbandoned","true"));
		log.info("removeAbandonedTimeout:"+env.getProperty(prestr+".removeAbandonedTimeout","600"));
		log.info("validationQuery:"+env.getProperty(prestr+".validationQuery"));

		return;
	}

	@Bean(name="messageSource") 
	@ConditionalOnMissingBean(name = "messageSource")
	public ResourceBundleMessageSource resourcebundlemessageSource() {
		
		ResourceBundleMessageSource rbm = new ResourceBundleMessageSource();
		
		rbm.setDefaultEncoding("UTF-8");
		rbm.setBasename("message");
		
		return rbm;
	}

	@Bean(name="messageSourceHelper") 
	@ConditionalOnMissingBean(name = "messageSourceHelper")
	public MessageSourceHelper messageSourceHelper() {
		
		MessageSourceHelper helper = new MessageSourceHelper();
		
		// In a proxied @Configuration class, this call returns the container's messageSource bean
		// rather than building a second instance.
		helper.setMessageSource(resourcebundlemessageSource());
		
		return helper;
	}

	@Bean(name="UniqueID") 
	public UniqueID uniqueID() {
		
		UniqueID uniqueID = new UniqueID();
		
		uniqueID.setHostId(hostid);
	
		return uniqueID;
	}
	
	@Bean(name="RestUtils") 
	public RestClientUtils RestUtils() {
		
		RestClientUtils restUtils = new RestClientUtils(rest_poolSize,maxWait,config);
		
	    Map<String,Object> clientProp = new HashMap<>();
	    
	    // The keys "connectTimeout" and "readTimeout" must match the names
	    // RestClientUtils.setClientProperties looks for.
	    clientProp.put("connectTimeout",connectTimeout);
	    clientProp.put("readTimeout", readTimeout);
	    
	    restUtils.setClientProperties(clientProp);
		
		return restUtils;
	}

}
