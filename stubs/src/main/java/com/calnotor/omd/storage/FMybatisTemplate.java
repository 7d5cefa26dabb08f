package com.calnotor.omd.storage;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * Stand-in for the framework's FMybatisTemplate (outside code that no registry serves): the
 * mybatis-spring SqlSessionTemplate does the work.
 */
public class FMybatisTemplate extends SqlSessionTemplate {

	public FMybatisTemplate(SqlSessionFactory sqlSessionFactory, ExecutorType executorType) {
		super(sqlSessionFactory, executorType);
	}
}
