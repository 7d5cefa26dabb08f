/*
 * Holds an optional array of mapper locations and list of type aliases and returns them unchanged;
 * the one-argument constructor leaves the aliases null.
 */
package com.calnotor.starter.config.ocmomp;

import java.util.List;

public class DBConfigExtend {
  
  protected String mappers[];
  
  protected List<Class<?>> aliases;
  
  public DBConfigExtend() {
    
  }
  
  public DBConfigExtend(String mappers[]) {
    this(mappers,null);
  }
  
  public DBConfigExtend(String mappers[],List<Class<?>> aliases) {
    this.mappers=mappers;
    this.aliases=aliases;
  }
  
  public String[] getSqlMappers() {
    return this.mappers;
  }
  
  public List<Class<?>> getSqlTypeAliases(){
    return this.aliases;
  }
  
}
