/*
 * Builds Druid connection pools and sets up MyBatis SqlSessionFactoryBean instances for
 * subclasses, reading settings through the injected Environment. getDs turns the keys under
 * calnotor.dataSource.<dbkey> into pool properties, using getValue for defaults.
 * setSqlSessionResources configures a bean in a fixed order: data source, configuration properties
 * loaded from a sqlfunc file for the dbtype, type aliases, plugins, then mapper locations. Both
 * injected fields must be set before any method runs, since every lookup goes through env or
 * resourceLoader.
 */
package com.calnotor.starter.config.boot;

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

public abstract class DBConfigAbstract 
{
    @Autowired
    protected Environment env;
    
    @Autowired
    protected ResourceLoader resourceLoader = new DefaultResourceLoader();
    
    /**
     * 获取配置项src时，如果为空则返回dft
     * @param src
     * @param dft
     * @return
     */
    protected String getValue( String src , String dft )
    {
        String val = env.getProperty( src );
        // A key that is missing or set to an empty string falls back, so "maxActive=" with nothing
        // after it still yields "50".
        if( val == null || val.isEmpty() )
        {
            return dft;
        }
        
        return val;
    }
    
    
    /**
     * 构建连接池。
     * 
     * @param dbkey：配置项 calnotor.dataSource 下的key
     * @return
     */
    protected DataSource getDs( String dbkey )
    {
        Properties props = new Properties();
      
        // For dbkey "main", the url is read from calnotor.dataSource.main.url.
        String prestr = "calnotor.dataSource." + dbkey;
        
        props.put("driverClassName", env.getProperty( prestr + ".driverClassName"    ));
        props.put("url"             , env.getProperty( prestr + ".url"               ));
        props.put("username"        , env.getProperty( prestr + ".username"          ));
        props.put("password"        , env.getProperty( prestr + ".password"          ));
        props.put("maxActive"       , getValue( prestr + ".maxActive"       ,"50"    ));
        // The Druid property maxWait is fed from the differently named key maxWaitMillis.
        props.put("maxWait"         , getValue( prestr + ".maxWaitMillis"   ,"60000" ));
        props.put("minIdle"         , getValue( prestr + ".minIdle"         ,"3"     ));
        props.put("removeAbandoned" , getValue( prestr + ".removeAbandoned" ,"true"  ));
        props.put("removeAbandonedTimeout" , getValue( prestr + ".removeAbandonedTimeout" ,"600"  ));
        
        // Only set when the key exists, so Druid keeps its own default otherwise.
        if( env.containsProperty( prestr + ".validationQuery" ) )
        {
            props.put("validationQuery" , env.getProperty( prestr + ".validationQuery"  ));
        }
        // Druid reads this timeout in seconds.
        props.put("validationQueryTimeout", env.getProperty( prestr + ".validationQueryTimeout" , "60") );
      
        // These take the Environment default directly, so an empty configured value is passed
        // through instead of being replaced as getValue would do.
        props.put("testOnBorrow"  , env.getProperty( prestr + ".testOnBorrow"   ,"false" ));
        props.put("testOnReturn"  , env.getProperty( prestr + ".testOnReturn"   ,"false" ));
        props.put("testWhileIdle" , env.getProperty( prestr + ".testWhileIdle"  ,"true"  ));
      
        try{
            DruidDataSource datasource = (DruidDataSource)DruidDataSourceFactory.createDataSource( props );
 
            // 该数据源配置的数据库类型
            datasource.setDbType(env.getProperty( prestr + ".dbtype" ));
            
            return datasource;
        }
        catch( Exception ex )
        {
            // Any creation failure is printed and null is returned, so the caller receives no pool
            // rather than an exception.
            ex.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * 设置dataSource， plugins， aliases， mappers， configurationProperties
     * 
     * @param bean
     * @param dbtype
     * @param dataSource
     * @param mappers：需要加载的xml模板
     * @throws IOException
     */
    protected void setSqlSessionResources( SqlSessionFactoryBean bean , String dbtype , DataSource dataSource , String ... mappers  ) throws IOException
    {
        // 设置连接池
        bean.setDataSource( dataSource );
        
        // 设置sql方言函数
        this.setSqlSessionProperties( bean , dbtype , null);
        
        // 设置类别名
        this.setSqlSessionAliases( bean , null);
        
        // 设置自定义插件
        this.setSqlSessionPlugins( bean , dbtype , null );
        
        // 设置mapper xml文件路径
        this.setSqlSessionMappers( bean , mappers );
    }
    
    /**
     * 设置跨库的sql方言函数
     * 
     * @param bean
     * @param dbtype
     * @param filename
     * @throws IOException
     */
    protected void setSqlSessionProperties( SqlSessionFactoryBean bean , String dbtype  , String filename  ) throws IOException 
    {
        Properties prop = new  Properties();
        // With no filename the file is sqlfunc_<dbtype>.properties on the classpath; dbtype "abc"
        // gives sqlfunc_abc.properties. The stream is closed by try-with-resources.
        try( InputStream in  = resourceLoader.getClassLoader().getResourceAsStream(StringUtils.isEmpty(filename) ? ("sqlfunc_" + dbtype + ".properties") : filename ) )
        {
            prop.load(in);
        }
        // These become MyBatis configuration variables, available to ${...} placeholders in the
        // mapper XML.
        bean.setConfigurationProperties(prop);
    }
    
    /**
     * 设置类别名。A、设置缺省别名：该缺省别名是用于myibatis存储SQL执行返回结果的。
     * 
     * @param bean
     * @param list
     */
    protected  void setSqlSessionAliases( SqlSessionFactoryBean bean , List<Class<?>> list )
    {
        // 如果是空的，则设置一个缺省的命名
        if( list == null )
        {
            bean.setTypeAliases( new Class[] { HashMapCase.class } );
        }
        else
        {
            // HashMapCase is appended to the caller's list, so the list must be mutable, and each
            // call adds it again.
            list.add( HashMapCase.class );
            bean.setTypeAliases( list.toArray( new Class[ list.size() ] ) );
        }
    }
    
    /**
     * 设置插件plugins： A、添加执行器插件；B、添加日志插件 ；C、添加分页插件PageHelper
     * 
     * @param bean
     * @param dbtype
     * @param list
     */
    protected void setSqlSessionPlugins( SqlSessionFactoryBean bean , String dbtype , List<Interceptor> list )
    {
        // Plugins are registered in this order: executor wrapper, logging, paging.
        Interceptor[] plugins = new Interceptor[3];
        
        /**
         * 添加执行器插件，传入数据库类型
         */
        Properties executorProps = new Properties();
        executorProps.setProperty( "dbType", dbtype );
        plugins[0] = new ExecutorWrapper();
        plugins[0].setProperties( executorProps );
        
        /**
         * 日志插件
         */
        plugins[1] = new LogMybatisPlugin();
        
        /**
         * 添加分页插件
         */
        Properties pageProps = new Properties();
        // Paging settings: the RowBounds offset stays an offset, a count query runs for RowBounds
        // paging, and page size zero does not mean all rows.
        pageProps.setProperty("offsetAsPageNum"   , "false" );
        pageProps.setProperty("rowBoundsWithCount", "true"  );
        pageProps.setProperty("pageSizeZero"      , "false" );
        plugins[2] = new PageHelper();
        plugins[2].setProperties(pageProps);
        
        bean.setPlugins( plugins );
    }
    
    
    /**
     * 设置xml文件路径
     * @param bean
     * @param mappers
     * @throws IOException 
     */
    protected void setSqlSessionMappers( SqlSessionFactoryBean bean , String ... mappers ) throws IOException
    {
        // mybatis xml 文件资源管理器
        PathMatchingResourcePatternResolver resolver = null;
        List<Resource> resources = new ArrayList<Resource>();
        
        // 框架内置的xml模板
        resources.add(resourceLoader.getResource("classpath:mybatis/mybatis-crud.xml"));
        // A null mappers array loads only the built-in template.
        for( int i = 0 ; mappers != null && i < mappers.length ; i++ )
        {
            // 多文件表达式加载方式
            if( mappers[i].indexOf("*") >= 0 )
            {
                if( resolver == null )
                {
                    resolver = new PathMatchingResourcePatternResolver();
                }
                Resource[] res = resolver.getResources( (mappers[i].indexOf(":") > 0 ? mappers[i]  : "classpath*:" + mappers[i] )  );
                resources.addAll(Arrays.asList(res));
            }
            // 单文件加载
            else
            {
                // Without a prefix, "db/a.xml" becomes "classpath:db/a.xml", one resource.
                resources.add(resourceLoader.getResource((mappers[i].indexOf(":") > 0 ? mappers[i]  : "classpath:" + mappers[i])));
            }
        }
        
        bean.setMapperLocations( resources.toArray( new Resource[ resources.size() ] ) );
    }

}
