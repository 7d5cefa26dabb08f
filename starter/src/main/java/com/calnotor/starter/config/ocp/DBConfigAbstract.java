/*
 * Shared helpers for database configuration subclasses. getDs turns the
 * calnotor.dataSource.<dbkey>.* properties into a Druid pool. setSqlSessionResources fills a
 * MyBatis SqlSessionFactoryBean with that pool, a per-database property file, type aliases, three
 * interceptors and mapper XML locations. Both injected fields must be set before any helper runs;
 * a missing or empty key falls back to a fixed default through getValue.
 */
package com.calnotor.starter.config.ocp;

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

import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;

public abstract class DBConfigAbstract {

	@Autowired
	protected Environment env;

	@Autowired
	protected ResourceLoader resourceLoader = new DefaultResourceLoader();

	protected String getValue(String key, String defaultVal) {
		String val = env.getProperty(key);
		// 属性没有配置或没有值时使用默认值
		if (val == null || val.isEmpty()) {
			return defaultVal;
		}
		return val;
	}

	/**
	 * Builds a Druid pool from calnotor.dataSource.<dbkey>.*. If creation fails, the stack trace is
	 * printed and null is returned, so callers must handle null.
	 */
	protected DataSource getDs(String dbkey) {
		Properties props = new Properties();
		// For dbkey main, every key below reads calnotor.dataSource.main.<name>.
		String prestr = "calnotor.dataSource." + dbkey;
		// calnotor.dataSource.<dbkey>.* bound into the druid properties
		props.put("driverClassName", env.getProperty(prestr + ".driverClassName"));
		props.put("url", env.getProperty(prestr + ".url"));
		props.put("username", env.getProperty(prestr + ".username"));
		props.put("password", env.getProperty(prestr + ".password"));

		props.put("maxActive", getValue(prestr + ".maxActive", "50"));
		props.put("maxWait", getValue(prestr + ".maxWaitMillis", "60000"));
		props.put("maxIdle", getValue(prestr + ".maxIdle", "20"));
		props.put("minIdle", getValue(prestr + ".minIdle", "3"));
		// 连接泄露监测
		props.put("removeAbandoned", getValue(prestr + ".removeAbandoned", "true"));
		props.put("removeAbandonedTimeout", getValue(prestr + ".removeAbandonedTimeout", "600"));

		if (env.containsProperty(prestr + ".validationQuery")) {
			props.put("validationQuery", env.getProperty(prestr + ".validationQuery"));
		}

		try {
			// create data source
			DruidDataSource datasource = (DruidDataSource) DruidDataSourceFactory.createDataSource(props);
			datasource.setDbType(env.getProperty(prestr + ".dbtype"));
			return datasource;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void setSqlSessionResources(SqlSessionFactoryBean bean, String dbtype, DataSource db, String... mappers)
			throws IOException {
		bean.setDataSource(db);
		// The null arguments select the defaults: the sqlfunc_<dbtype>.properties file, and
		// HashMapCase as the only alias.
		setSqlSessionProperties(bean, dbtype, null);
		setSqlSessionAliases(bean, null);
		setSqlSessionPlugins(bean, dbtype, null);
		setSqlSessionMappers(bean, mappers);
	}

	protected void setSqlSessionProperties(SqlSessionFactoryBean bean, String dbtype, String filename)
			throws IOException {
		Properties prop = new Properties();

		// For dbtype mysql and no filename, the file loaded from the class path is
		// sqlfunc_mysql.properties. A missing file gives a null stream, which Properties.load
		// rejects with an exception.
		try (InputStream in = resourceLoader.getClassLoader().getResourceAsStream(
				StringUtils.isEmpty(filename) ? "sqlfunc_" + dbtype + ".properties" : filename)) {
			prop.load(in);
		}

		bean.setConfigurationProperties(prop);
	}

	protected void setSqlSessionAliases(SqlSessionFactoryBean bean, List<Class<?>> list) {
		if (list == null) {
			bean.setTypeAliases(new Class[] { HashMapCase.class });
		} else {
			// A supplied list is changed in place, so it must be mutable, and it gains HashMapCase
			// on every call.
			list.add(HashMapCase.class);
			bean.setTypeAliases(list.toArray(new Class[list.size()]));
		}
	}

	protected void setSqlSessionPlugins(SqlSessionFactoryBean bean, String dbtype, List<Interceptor> list) {
		// The array order is the order handed to MyBatis; only the first and third interceptors
		// receive properties.
		Interceptor[] plugins = new Interceptor[3];
		Properties prop;
		prop = new Properties();
		prop.setProperty("dbType", dbtype);
		plugins[0] = new ExecutorWrapper();
		plugins[0].setProperties(prop);
		plugins[1] = new LogMybatisPlugin();
		prop = new Properties();
		// PageHelper settings: a RowBounds offset stays an offset and is not read as a page
		// number, RowBounds paging also runs a count query, and a page size of zero is not read as
		// fetch everything.
		prop.setProperty("offsetAsPageNum", "false");
		prop.setProperty("rowBoundsWithCount", "true");
		prop.setProperty("pageSizeZero", "false");
		plugins[2] = new PageHelper();
		plugins[2].setProperties(prop);

		bean.setPlugins(plugins);
	}

	protected void setSqlSessionMappers(SqlSessionFactoryBean bean, String... mappers) throws IOException {
		PathMatchingResourcePatternResolver resolver = null;
		List<Resource> resources = new ArrayList<Resource>();
		// The shared CRUD mapper always comes first, so a null or empty mappers array still yields
		// one location.
		resources.add(resourceLoader.getResource("classpath:mybatis/mybatis-crud.xml"));
		for (int i = 0; mappers != null && i < mappers.length; i++) {
			// A "*" anywhere marks a pattern. Patterns without a ":" prefix
			// search every classpath root ("classpath*:"), while plain paths use a single
			// "classpath:" lookup.
			if (mappers[i].indexOf("*") >= 0) {
				if (resolver == null) {
					resolver = new PathMatchingResourcePatternResolver();
				}
				Resource[] res = resolver.getResources(mappers[i].indexOf(":") > 0 ? mappers[i] : "classpath*:" + mappers[i]);
				resources.addAll(Arrays.asList(res));
			} else {
				resources.add(resourceLoader
						.getResource(mappers[i].indexOf(":") > 0 ? mappers[i] : "classpath:" + mappers[i]));
			}
		}
		bean.setMapperLocations(resources.toArray(new Resource[resources.size()]));
	}
}
