/*
 * Provides the task-side persistence beans: getDs turns the calnotor.dataSource properties
 * selected by calnotor.taskcore.db into a Druid pool, with defaults for pool sizing and
 * abandonment. That taskDS pool is shared by a Spring transaction manager and a MyBatis session
 * factory, whose config file depends on the pool's dbtype. The factory in turn backs a batch-mode
 * FMybatisTemplate.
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
 * Only active when calnotor.taskcore.db is set; its value selects the calnotor.dataSource.<key>
 * block for the task pool.
 */
@ConditionalOnProperty(prefix = "calnotor.taskcore", name = "db")
@Configuration
public class DBTaskConfig {
	
	@Autowired
	public Environment env;
	
	@Autowired
    protected ResourceLoader resourceLoader = new DefaultResourceLoader();
	
	/**
	 * Null and empty both fall back, so maxActive= yields "50".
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
		// No fallback here: a missing value is null, which Properties.put rejects with
		// NullPointerException before the try is reached.
		props.put("driverClassName", env.getProperty(prestr+".driverClassName"));
		props.put("url", env.getProperty(prestr+".url"));
		props.put("username", env.getProperty(prestr+".username"));
		props.put("password", env.getProperty(prestr+".password"));
		
		//以下参数有默认值，可通过配置覆盖
		props.put("maxActive", getValue(prestr+".maxActive","50"));
		// maxWaitMillis in configuration maps to Druid's maxWait, default 60000 ms.
		props.put("maxWait", getValue(prestr+".maxWaitMillis","60000"));
		props.put("maxIdle", getValue(prestr+".maxIdle","20"));
		props.put("minIdle", getValue(prestr+".minIdle","3"));
		props.put("removeAbandoned",getValue(prestr+".removeAbandoned","true"));
    	props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout","600"));
    	// validationQuery is optional and has no default; it is set only when the key exists.
    	if (env.containsProperty(prestr+".validationQuery")) {
    		props.put("validationQuery", env.getProperty(prestr+".validationQuery"));
    	}

		try {
			// Cast so setDbType is reachable; SqlSessionFactory_task reads the stored dbtype back
			// to choose its MyBatis config.
			DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
			datasource.setDbType(env.getProperty(prestr+".dbtype"));
			return datasource;
		} catch (Exception e) {
			// On any exception the trace is printed and execution reaches return null.
			e.printStackTrace();
		}
		return null;
	}
	
	@Bean(name = "taskDS")
	public DataSource onDataSource_task() {
		return getDs(env.getProperty("calnotor.taskcore.db"));
	}
	
	@Bean(name = "tasktransactionManager")
    public DataSourceTransactionManager transactionManager_task(@Qualifier("taskDS") DataSource datasource_task) throws Exception {
        // Selected by the name tasktransactionManager for transactions on taskDS connections.
        return new DataSourceTransactionManager(datasource_task);
    }
	
	
    @Bean(name = "SqlSessionFactory_task")
    public SqlSessionFactoryBean onSqlSessionFactoryBean_task(@Qualifier("taskDS") DataSource datasource_task) throws IOException {
        SqlSessionFactoryBean service = new SqlSessionFactoryBean();
        // Valid because taskDS is produced by getDs; a dbtype of mysql would load
        // classpath:mybatis-mysql-config.xml.
        String dbtype = ((DruidDataSource)datasource_task).getDbType();
        Resource resource = resourceLoader.getResource("classpath:mybatis-"+dbtype+"-config.xml");
        service.setConfigLocation(resource);
        service.setDataSource(datasource_task);
        return service;
    }
    
    @Bean(name = "StorageOperation_task")
    public FMybatisTemplate onFMybatisTemplate_task(@Qualifier("SqlSessionFactory_task") SqlSessionFactory sqlSessionFactory_task) {
        // Receives the SqlSessionFactory that Spring builds from the factory bean above; BATCH
        // chooses the MyBatis executor that queues updates until flushed.
        return new FMybatisTemplate(sqlSessionFactory_task, ExecutorType.BATCH);
    }
}
