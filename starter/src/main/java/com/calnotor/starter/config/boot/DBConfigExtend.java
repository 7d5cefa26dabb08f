/*
 * Holds caller-supplied mapper paths and alias classes, returned unchanged by the getters; the
 * no-argument constructor leaves both null.
 */
package com.calnotor.starter.config.boot;

import java.util.List;

/**
 * 用户自定义的扩展配置：mapper 路径与类别名
 */
public class DBConfigExtend 
{
    protected String[] mappers;
    
    protected List<Class<?>> aliases;
    
    public DBConfigExtend(){}
    
    public DBConfigExtend( String[] mappers , List<Class<?>> aliases )
    {
        this.mappers = mappers;
        this.aliases = aliases;
    }
    
    public String[] getSqlMappers()
    {
        return this.mappers;
    }
    
    public List<Class<?>> getSqlTypeAliases()
    {
        return this.aliases;
    }
}
