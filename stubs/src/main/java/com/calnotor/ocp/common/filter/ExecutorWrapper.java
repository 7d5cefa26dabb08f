package com.calnotor.ocp.common.filter;

import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * Stand-in for the framework's ExecutorWrapper (outside code that no registry serves): wraps the
 * session's executor for the database type it is given as "dbType", and lets each statement run.
 */
@Intercepts({ @Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }) })
public class ExecutorWrapper implements Interceptor {

	private String dbType;

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		return invocation.proceed();
	}

	@Override
	public void setProperties(Properties properties) {
		this.dbType = properties.getProperty("dbType");
	}
}
