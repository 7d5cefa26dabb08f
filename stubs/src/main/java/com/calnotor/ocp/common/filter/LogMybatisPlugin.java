package com.calnotor.ocp.common.filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's LogMybatisPlugin (outside code that no registry serves): logs each
 * statement's id, SQL and parameters as it runs.
 */
@Intercepts({
		@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }),
		@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class }),
		@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
				RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class }) })
public class LogMybatisPlugin implements Interceptor {

	private static final Logger log = LoggerFactory.getLogger(LogMybatisPlugin.class);

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		if (!log.isInfoEnabled()) {
			return invocation.proceed();
		}
		MappedStatement statement = (MappedStatement) invocation.getArgs()[0];
		Object parameter = invocation.getArgs()[1];
		// a paging plugin hands on the SQL it built as the sixth argument
		BoundSql sql = invocation.getArgs().length == 6 ? (BoundSql) invocation.getArgs()[5] : statement.getBoundSql(parameter);
		Configuration configuration = statement.getConfiguration();
		List<Object> values = new ArrayList<>();
		for (ParameterMapping mapping : sql.getParameterMappings()) {
			String name = mapping.getProperty();
			if (sql.hasAdditionalParameter(name)) {
				values.add(sql.getAdditionalParameter(name));
			} else if (parameter == null || configuration.getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
				values.add(parameter);
			} else {
				values.add(configuration.newMetaObject(parameter).getValue(name));
			}
		}
		log.info("{}: {} {}", statement.getId(), sql.getSql().replaceAll("\\s+", " "), values);
		return invocation.proceed();
	}
}
