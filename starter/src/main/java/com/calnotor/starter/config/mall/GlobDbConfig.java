/*
 * Builds a Druid connection pool from calnotor.dataSource.mallsys.* settings, and on top of it a
 * transaction manager, a MyBatis session factory and a batch FMybatisTemplate, only when the
 * property glob.datasource equals mall. Spring links the beans through their qualified parameters,
 * so the pool is created first and shared by the transaction manager and the session factory. The
 * session factory picks its MyBatis config file from the pool's dbtype, so that property drives
 * which config is loaded.
 */
package com.calnotor.starter.config.mall;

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

@ConditionalOnProperty(prefix = "glob",name = "datasource",havingValue = "mall")
@Configuration
public class GlobDbConfig {
  @Autowired
  public Environment env;
  @Autowired
  protected ResourceLoader resourceLoader=new DefaultResourceLoader();

  /**
   * Key that getDs turns into the property prefix calnotor.dataSource.mallsys.
   */
  String DbKey="mallsys";

  /**
   * Returns defaultVal when the property is absent or empty, so a blank maxActive still yields
   * "50".
   */
  private String getValue(String key,String defaultVal) {
    String val=env.getProperty(key);
    if(val==null || val.isEmpty()) {
      return defaultVal;
    }else {
      return val;
    }
  }
  private DataSource getDs(String dbkey) {
    Properties props = new Properties();
    // All settings are read under calnotor.dataSource.<dbkey>, for example
    // calnotor.dataSource.mallsys.url.
    String prestr="calnotor.dataSource."+dbkey;
    props.put("driverClassName", env.getProperty(prestr+".driverClassName"));
    props.put("url", env.getProperty(prestr+".url"));
    props.put("username", env.getProperty(prestr+".username"));
    props.put("password", env.getProperty(prestr+".password"));
    props.put("maxActive", getValue(prestr+".maxActive","50"));
    // The setting is read as maxWaitMillis but handed to Druid as maxWait, so a default wait of
    // 60000 ms applies when unset.
    props.put("maxWait", getValue(prestr+".maxWaitMillis", "60000"));
    props.put("maxIdle", getValue(prestr+".maxIdle","20"));
    props.put("minIdle", getValue(prestr+".minIdle", "3"));
    props.put("removeAbandoned", getValue(prestr+".removeAbandoned", "true"));
    props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout", "600"));
    
    // validationQuery is passed only when configured, so Druid keeps its own setting otherwise.
    if(env.containsProperty(prestr+".validationQuery")) {
      props.put("validationQuery", env.getProperty(prestr+".validationQuery"));
    }
    try {
      
      DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
      // dbtype is read raw with no default, and the session factory bean later relies on it to
      // choose its config file.
      datasource.setDbType(env.getProperty(prestr+".dbtype"));
      return  datasource;
    } catch (Exception e) {
      // Any exception while building the pool is printed and getDs returns null, which then
      // becomes the bean value.
      e.printStackTrace();
    }
    return null;
  }
  @Bean(name="datasource_glob")
  @Qualifier(value = "datasource_glob")
  public DataSource onDataSource_glob() {
    return getDs(DbKey);
  }
  @Bean(name = "transactionManager_Glob")
  public DataSourceTransactionManager transactionManager_glob(@Qualifier("datasource_glob")DataSource datasource_glob) throws Exception {
    return new DataSourceTransactionManager(datasource_glob);
  }
  @Bean(name="sqlSessionFactory_Glob")
  @Qualifier(value = "sqlSessionFactory_Glob")
  public SqlSessionFactoryBean onSqlSessionFactoryBean_glob(@Qualifier("datasource_glob")DataSource datasource_glob) throws IOException {
    SqlSessionFactoryBean service = new SqlSessionFactoryBean();
    // The cast relies on the bean coming from getDs; a dbtype of mysql, for example, resolves
    // classpath:mybatis-mysql-config.xml.
    String dbtype=((DruidDataSource)datasource_glob).getDbType();
    Resource resource=resourceLoader.getResource("classpath:mybatis-"+dbtype+"-config.xml");
    service.setConfigLocation(resource);
    service.setDataSource(datasource_glob);
    return service;
  }
  @Bean(name="GlobalStorageOperation")
  @Qualifier(value = "GlobalStorageOperation")
  public FMybatisTemplate onFMybatisTemplate_glob(@Qualifier("sqlSessionFactory_Glob")SqlSessionFactory sqlSessionFactory_Glob) {
    // BATCH executor type makes the template's session use MyBatis batch execution.
    return new FMybatisTemplate(sqlSessionFactory_Glob,ExecutorType.BATCH);
  }
}
