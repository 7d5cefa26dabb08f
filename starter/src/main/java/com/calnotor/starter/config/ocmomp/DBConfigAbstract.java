/*
 * Lets subclasses build a Druid pool per property key with getDs and fill a SqlSessionFactoryBean
 * with setSqlSessionResources. That method sets the data source, then configuration properties,
 * type aliases, interceptors and mapper files, in that order. The properties come from a
 * per-dbtype classpath file, HashMapCase is always registered as an alias, and three interceptors
 * are installed. mybatis/mybatis-crud.xml always comes first among the mapper files. The injected
 * Environment and ResourceLoader are shared by all helpers.
 */
package com.calnotor.starter.config.ocmomp;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.calnotor.ocp.common.filter.ExecutorWrapper;
import com.calnotor.ocp.common.filter.LogMybatisPlugin;
import com.calnotor.ocp.common.util.HashMapCase;
import com.github.pagehelper.PageHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Shared helpers for building Druid pools and MyBatis session factories from
 * calnotor.dataSource.<dbkey> properties.
 */
public abstract class DBConfigAbstract {
  
  @Autowired
  protected Environment env;
  
  @Autowired
  protected ResourceLoader resourceLoader=new DefaultResourceLoader();

  /**
   * An absent or empty property falls back to defaultVal, e.g. an unset minIdle gives "3".
   */
  protected String getValue(String key,String defaultVal) {
    String val=env.getProperty(key);
    if(val==null || val.isEmpty()) {
      return defaultVal;
    }else {
      return val;
    }
  }
  
  /**
   * Reads calnotor.dataSource.<dbkey>.* and fills pool defaults of 50 active, 20 idle and 3
   * minimum idle connections, a 60000 ms wait and a 600 s abandon timeout; any failure is printed
   * and null is returned.
   */
  protected DataSource getDs(String dbkey) {
    Properties props = new Properties();
    String prestr="calnotor.dataSource."+dbkey;
    props.put("driverClassName", env.getProperty(prestr+".driverClassName"));
    props.put("url", env.getProperty(prestr+".url"));
    props.put("username", env.getProperty(prestr+".username"));
    props.put("password", env.getProperty(prestr+".password"));
    props.put("maxActive", getValue(prestr+".maxActive","50"));
    props.put("maxWait", getValue(prestr+".maxWaitMillis", "60000"));
    props.put("maxIdle", getValue(prestr+".maxIdle","20"));
    props.put("minIdle", getValue(prestr+".minIdle", "3"));
    props.put("removeAbandoned", getValue(prestr+".removeAbandoned", "true"));
    props.put("removeAbandonedTimeout", getValue(prestr+".removeAbandonedTimeout", "600"));
    
    if(env.containsProperty(prestr+".validationQuery")) {
      props.put("validationQuery", env.getProperty(prestr+".validationQuery"));
    }
    try {
      
      DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
      datasource.setDbType(env.getProperty(prestr+".dbtype"));
      return  datasource;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Passes null for the properties file name, alias list and plugin list, so each helper uses its
   * default.
   */
  protected void setSqlSessionResources(SqlSessionFactoryBean bean, String dbtype,DataSource db,String... mappers) throws IOException {
    bean.setDataSource(db);
    setSqlSessionProperties(bean, dbtype,null);
    setSqlSessionAliases(bean, null);
    setSqlSessionPlugins(bean, dbtype, null);
    setSqlSessionMappers(bean, mappers);
  }

  protected void setSqlSessionProperties(SqlSessionFactoryBean bean, String dbtype,String filename) throws IOException {
    Properties prop=new Properties();
    // An empty filename selects sqlfunc_<dbtype>.properties, e.g. sqlfunc_oracle.properties for
    // dbtype oracle; the file must be on the class loader's path because getResourceAsStream
    // returns null otherwise.
    try(InputStream in=resourceLoader.getClassLoader().getResourceAsStream(StringUtils.isEmpty(filename)?"sqlfunc_"+dbtype+".properties":filename)) {
      prop.load(in);
    }
    bean.setConfigurationProperties(prop);
  }

  /**
   * A null list registers only HashMapCase; a given list has HashMapCase added to it, so it must
   * be mutable.
   */
  protected void setSqlSessionAliases(SqlSessionFactoryBean bean, List<Class<?>> list) {
    if (list==null) {
      bean.setTypeAliases(new Class<?>[]{HashMapCase.class});
    }else {
      list.add(HashMapCase.class);
      bean.setTypeAliases(list.toArray(new Class<?>[list.size()]));
    }
  }

  protected void setSqlSessionPlugins(SqlSessionFactoryBean bean, String dbtype,List<Interceptor> list) {
    // Interceptors are installed in the order ExecutorWrapper, LogMybatisPlugin, PageHelper.
    Interceptor[] plugins=new Interceptor[3];
    Properties wrapperProps=new Properties();
    // ExecutorWrapper receives the dbType through its properties.
    wrapperProps.setProperty("dbType", dbtype);
    plugins[0]=new ExecutorWrapper();
    plugins[0].setProperties(wrapperProps);
    plugins[1]=new LogMybatisPlugin();
    Properties pageProps=new Properties();
    // These PageHelper options keep RowBounds offsets as row offsets, run a count query for
    // RowBounds paging, and do not treat a page size of 0 as all rows.
    pageProps.setProperty("offsetAsPageNum", "false");
    pageProps.setProperty("rowBoundsWithCount", "true");
    pageProps.setProperty("pageSizeZero", "false");
    plugins[2]=new PageHelper();
    plugins[2].setProperties(pageProps);
    bean.setPlugins(plugins);
  }

  protected void setSqlSessionMappers(SqlSessionFactoryBean bean,String... mappers) throws IOException {
    PathMatchingResourcePatternResolver resolver = null;
    List<Resource> resources=new ArrayList<Resource>();
    // The shared CRUD mapper is always loaded first; with null mappers it is the only one.
    resources.add(resourceLoader.getResource("classpath:mybatis/mybatis-crud.xml"));
    for(int i=0;mappers!=null && i<mappers.length;i++) {
      // wildcard locations are resolved as patterns, others as single resources
      if (mappers[i].indexOf("*") >= 0) {
        // The pattern resolver is created only when a wildcard location appears.
        if (resolver == null) {
          resolver = new PathMatchingResourcePatternResolver();
        }
        Resource[] res = resolver.getResources(mappers[i].indexOf(":")>0?mappers[i]:"classpath*:"+mappers[i]);
        resources.addAll(Arrays.asList(res));
      }else {
        // Non-wildcard paths without a prefix get classpath:, e.g. mapper/a.xml becomes
        // classpath:mapper/a.xml.
        resources.add(resourceLoader.getResource(mappers[i].indexOf(":")>0?mappers[i]:"classpath:"+mappers[i]));
      }
    }
    bean.setMapperLocations(resources.toArray(new Resource[resources.size()]));
  }
}
