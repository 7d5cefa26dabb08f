/*
 * Sets up the portal database stack: a Druid pool built from the calnotor.dataSource block that
 * calnotor.portal.db names, plus a Spring transaction manager and a MyBatis session factory on
 * that pool. A batch-mode FMybatisTemplate sits over the factory. Spring resolves the @Qualifier
 * names, so portalDS is created first and the template last.
 */
package com.calnotor.starter.config.boot;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.io.IOException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * Only active when calnotor.portal.db is set; its value is the key under calnotor.dataSource that is
 * read for this pool.
 */
@ConditionalOnProperty(prefix = "calnotor.portal", name = "db")
@Configuration
public class DBPortalConfig {
	
	@Autowired
	public Environment env;
	
	@Autowired
    protected ResourceLoader resourceLoader = new DefaultResourceLoader();
	
	/**
	 * Returns the default when the property is absent or empty, so an empty minIdle gives "3".
	 */
	private String getValue(String key,String defaultVal) {
		String val = env.getProperty(key);	
		return (val !=null  && val.isEmpty() == false) ? val : defaultVal;
	}
	/**
	 * 使用DRUID数据源
	 */
	private DataSource getDs(String dbkey) {
		Properties props = new Properties();
		String prestr = "calnotor.dataSource."+dbkey;
		// These four keys have no default; Properties, being a Hashtable, throws
		// NullPointerException on a null value, so a missing one fails here before the try.
		props.put("driverClassName", env.getProperty(prestr+".driverClassName"));
		props.put("url", env.getProperty(prestr+".url"));
		props.put("username", env.getProperty(prestr+".username"));
		props.put("password", env.getProperty(prestr+".password"));
		
		//以下参数有默认值，可通过配置覆盖
		props.put("maxActive", getValue(prestr+".maxActive","50"));
		// Read as maxWaitMillis but handed to Druid as maxWait, in milliseconds.
		props.put("maxWait", getValue(prestr+".maxWaitMillis","60000"));
		props.put("maxIdle", getValue(prestr+".maxIdle","20"));
		props.put("minIdle", getValue(prestr+".minIdle","3"));
		// With removeAbandoned true, Druid reclaims connections held longer than
		// removeAbandonedTimeout seconds, 600 unless configured.
		props.put("removeAbandoned",getValue(prestr+".removeAbandoned","true"));
    	props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout","600"));
    	// There is no default here; without a validationQuery the pool gets none.
    	if (env.containsProperty(prestr+".validationQuery")) {
    		props.put("validationQuery", env.getProperty(prestr+".validationQuery"));
    	}

		try {
			// The cast gives access to setDbType; the stored dbtype is read back when the session
			// factory picks its config file.
			DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
			datasource.setDbType(env.getProperty(prestr+".dbtype"));
			return datasource;
		} catch (Exception e) {
			// Any exception is printed and null is returned below.
			e.printStackTrace();
		}
		return null;
	}
	
	@Bean(name = "portalDS")
	public DataSource onDataSource_portal() {
		return getDs(env.getProperty("calnotor.portal.db"));
	}
	
	@Bean(name = "transactionManager_portal")
    public DataSourceTransactionManager transactionManager(@Qualifier("portalDS") DataSource datasource) throws Exception {
        // Referenced by the bean name transactionManager_portal to run transactions on portalDS
        // connections.
        return new DataSourceTransactionManager(datasource);
    }
	
	
    @Bean(name = "SqlSessionFactory_portal")
    public SqlSessionFactoryBean onSqlSessionFactoryBean(@Qualifier("portalDS") DataSource datasource) throws IOException {
        SqlSessionFactoryBean service = new SqlSessionFactoryBean();
        // The dbtype set in getDs selects the file, so oracle loads
        // classpath:mybatis-oracle-config.xml.
        String dbtype = ((DruidDataSource)datasource).getDbType();
        Resource resource = resourceLoader.getResource("classpath:mybatis-"+dbtype+"-config.xml");
        service.setConfigLocation(resource);
        service.setDataSource(datasource);
        return service;
    }
    
    @Bean(name = "StorageOperation_portal")
    public FMybatisTemplate onFMybatisTemplate(@Qualifier("SqlSessionFactory_portal") SqlSessionFactory factory) {
        // The factory arrives as a SqlSessionFactory because Spring injects the product of the
        // SqlSessionFactoryBean above; BATCH picks the batching MyBatis executor.
        return new FMybatisTemplate(factory, ExecutorType.BATCH);
    }
}
