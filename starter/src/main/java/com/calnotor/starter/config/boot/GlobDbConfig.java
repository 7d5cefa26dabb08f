/*
 * Builds the global database stack as a chain of beans: a Druid pool read from environment
 * properties, a transaction manager and a MyBatis session factory on that pool, and a
 * FMybatisTemplate on the factory. The pool's dbtype, set when the pool is built, is read back by
 * the session factory to choose its MyBatis config file, so the dbtype property decides both.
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
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * Active only when calnotor.global.db is set; its value names the key under calnotor.dataSource used
 * for the global database.
 */
@ConditionalOnProperty(prefix = "calnotor.global",name = "db")
@Configuration
public class GlobDbConfig {

    @Autowired
    public Environment env;

    @Autowired
    protected ResourceLoader resourceLoader = new DefaultResourceLoader();

    /**
     * Treats a missing or empty property as absent and returns defaultVal, so a blank pool setting
     * still gets its default.
     */
    private String getValue(String key,String defaultVal){
        String val = env.getProperty(key);
        if (val != null && !val.isEmpty()) {
            return val;
        }
        return defaultVal;
    }

    /**
     * Reads calnotor.dataSource.<dbkey>.* into Druid properties. For example, with dbkey "main" the
     * URL comes from calnotor.dataSource.main.url. Pool settings fall back to defaults such as
     * maxActive 50 and maxWait 60000 ms.
     */
    private DataSource getDs(String dbkey){
        Properties props = new Properties();
        String prestr = "calnotor.dataSource."+dbkey;
        props.put("driverClassName",env.getProperty(prestr+".driverClassName"));
        props.put("url",env.getProperty(prestr+".url"));
        props.put("username",env.getProperty(prestr+".username"));
        props.put("password",env.getProperty(prestr+".password"));
        // Unlike the connection fields above, these pool settings go through getValue and so have
        // defaults; for example, with no minIdle set, minIdle becomes 3.
        props.put("maxActive", getValue(prestr+".maxActive","50"));
        // The property is named maxWaitMillis but is handed to Druid as maxWait.
        props.put("maxWait", getValue(prestr+".maxWaitMillis","60000"));
        props.put("maxIdle", getValue(prestr+".maxIdle","20"));
        props.put("minIdle", getValue(prestr+".minIdle","3"));
        props.put("removeAbandoned", getValue(prestr+".removeAbandoned","true"));
        props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout","600"));

        // Added only when configured, leaving Druid's own default otherwise.
        if (env.containsProperty(prestr+".validationQuery")) {
            props.put("validationQuery",env.getProperty(prestr+".validationQuery"));
        }

        try {
            DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
            // Stored on the pool so onSqlSessionFactoryBean_glob can read it back through
            // getDbType.
            datasource.setDbType(env.getProperty(prestr+".dbtype"));
            return datasource;
        } catch (Exception e) {
            // Any failure in building the pool is printed and turned into a null return instead of
            // an exception.
            e.printStackTrace();
            return null;
        }
    }

    @Bean(name = "globalDS")
    @Qualifier("globalDS")
    public DataSource onDataSource_glob() {

        return getDs(env.getProperty("calnotor.global.db"));
    }

    @Bean(name = "globalTransactionManager")
    public DataSourceTransactionManager transactionManager_glob(@Qualifier("globalDS") DataSource datasource_glob) throws Exception {
        return new DataSourceTransactionManager(datasource_glob);
    }

    @Bean(name = "globalSqlSessionFactory")
    @Qualifier("globalSqlSessionFactory")
    public SqlSessionFactoryBean onSqlSessionFactoryBean_glob(@Qualifier("globalDS") DataSource datasource_glob)
            throws IOException {
        SqlSessionFactoryBean service = new SqlSessionFactoryBean();

        // The cast relies on globalDS being the Druid pool built by getDs.
        String dbtype = ((DruidDataSource) datasource_glob).getDbType();

        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        // For example, dbtype "mysql" gives mybatis-mysql-config.xml. A location without a wildcard
        // resolves to one resource, so a missing file fails when the session factory reads it.
        String configxml = "mybatis-" + dbtype + "-config.xml";
        Resource[] configRes = resolver.getResources("classpath:" + configxml);
        service.setConfigLocation(configRes[0]);
        // Mapper files come from one fixed pattern whatever the dbtype; only the config file
        // differs per database.
        service.setMapperLocations(new PathMatchingResourcePatternResolver()
                .getResources("classpath:beanmapper/mybatis-*.xml"));

        service.setDataSource(datasource_glob);
        return service;
    }

    @Bean(name = "GlobalStorageOperation")
    @Qualifier("GlobalStorageOperation")
    public FMybatisTemplate onFMybatisTemplate_glob(@Qualifier("globalSqlSessionFactory")SqlSessionFactory sqlSessionFactory_Glob) {
        // The template is given the global session factory with MyBatis's BATCH executor type.
        return new FMybatisTemplate(sqlSessionFactory_Glob, ExecutorType.BATCH);
    }

}
