/*
 * Builds a Druid connection pool from the calnotor.dataSource properties chosen by
 * calnotor.global.db and stacks MyBatis on it. getDs fills in pool defaults where a value is
 * missing or empty. The resulting globalDS bean feeds both the transaction manager and the session
 * factory. The session factory loads the MyBatis config named after the pool's dbtype and in turn
 * backs a batch-mode FMybatisTemplate.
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
 * Only active when calnotor.global.db is set; its value names the calnotor.dataSource.<key> block
 * that supplies the connection settings, for example db=main reads calnotor.dataSource.main.url.
 */
@ConditionalOnProperty(prefix = "calnotor.global", name = "db")
@Configuration
public class DBGlobConfig {
	
	@Autowired
	public Environment env;
	
	@Autowired
    protected ResourceLoader resourceLoader = new DefaultResourceLoader();
	
	/**
	 * A blank entry counts as unset, so maxIdle= with nothing after it still yields "20".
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
		// Properties rejects null values, so a missing driverClassName, url, username or password
		// throws NullPointerException here, outside the try.
		props.put("driverClassName", env.getProperty(prestr+".driverClassName"));
		props.put("url", env.getProperty(prestr+".url"));
		props.put("username", env.getProperty(prestr+".username"));
		props.put("password", env.getProperty(prestr+".password"));
		
		//以下参数有默认值，可通过配置覆盖
		props.put("maxActive", getValue(prestr+".maxActive","50"));
		// The configured name is maxWaitMillis but Druid reads maxWait; the default is 60000 ms.
		props.put("maxWait", getValue(prestr+".maxWaitMillis","60000"));
		props.put("maxIdle", getValue(prestr+".maxIdle","20"));
		props.put("minIdle", getValue(prestr+".minIdle","3"));
		props.put("removeAbandoned",getValue(prestr+".removeAbandoned","true"));
    	props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout","600"));
    	if (env.containsProperty(prestr+".validationQuery")) {
    		props.put("validationQuery", env.getProperty(prestr+".validationQuery"));
    	}

		try {
			// The cast exposes setDbType, storing the dbtype that the session factory bean later
			// reads back.
			DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
			datasource.setDbType(env.getProperty(prestr+".dbtype"));
			return datasource;
		} catch (Exception e) {
			// Any failure is printed and the method falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
	
	@Bean(name = "globalDS")
	public DataSource onDataSource_glob() {
		return getDs(env.getProperty("calnotor.global.db"));
	}
	
	/**
     * 将数据源做事务托管，交给spring事务管理器管理
     */
    @Bean(name = "globalTransactionManager")
    public DataSourceTransactionManager transactionManager_glob(@Qualifier("globalDS") DataSource datasource_glob) throws Exception {
        // Callers pick this manager by the name globalTransactionManager, for example in
        // @Transactional, since it covers only globalDS connections.
        return new DataSourceTransactionManager(datasource_glob);
    }
	

    /**
     * @param datasource_glob(全局库)
     */
    @Bean(name = "globalSqlSessionFactory")
    public SqlSessionFactoryBean onSqlSessionFactoryBean_glob(@Qualifier("globalDS") DataSource datasource_glob) throws IOException {
        SqlSessionFactoryBean service = new SqlSessionFactoryBean();
        // The cast holds because globalDS comes from getDs; a dbtype of mysql, for example, loads
        // classpath:mybatis-mysql-config.xml.
        String dbtype = ((DruidDataSource)datasource_glob).getDbType();
        Resource resource = resourceLoader.getResource("classpath:mybatis-"+dbtype+"-config.xml");
        service.setConfigLocation(resource);
        service.setDataSource(datasource_glob);
        // Spring exposes this FactoryBean's product, so globalSqlSessionFactory is injected below
        // as a SqlSessionFactory.
        return service;
    }
    
    /**
     * mybatis 模板操作（批量执行器）
     */
    @Bean(name = "GlobalStorageOperation")
    public FMybatisTemplate onFMybatisTemplate_glob(
            @Qualifier("globalSqlSessionFactory") SqlSessionFactory sqlSessionFactory_Glob)  {
        // BATCH is the MyBatis executor that queues updates and sends them together on flush.
        return new FMybatisTemplate(sqlSessionFactory_Glob, ExecutorType.BATCH);
    }
}
