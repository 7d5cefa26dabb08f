/*
 * Runs once the Spring Boot application has started. It first registers with Nacos and attaches
 * the config listeners, then prints a startup line naming the application and its first active
 * profile.
 */
package com.calnotor.starter.config.ocp;

import com.calnotor.ocp.common.util.EnviromentUtil;
import com.calnotor.starter.nacos.NacosDiscovery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class OcpApplicationRunner implements ApplicationRunner {

	@Autowired
	protected Environment env;

	public void run(ApplicationArguments args) throws Exception {
		// 服务注册
		NacosDiscovery.NacosServiceRegister();

		String[] active = EnviromentUtil.getEnv().getActiveProfiles();
		// With no active profile the brackets print empty.
		String profile = active != null && active.length > 0 ? active[0] : "";
		System.out.println("服务 " + EnviromentUtil.getProperty("spring.application.name") + " [" + profile + "] 启动成功...");
	}
}
