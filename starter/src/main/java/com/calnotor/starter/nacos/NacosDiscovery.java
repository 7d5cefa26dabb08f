/*
 * Reads the Nacos addresses from the environment and, at startup, registers this service for
 * discovery and starts config listening. Each part runs only when its enabled flag, which defaults
 * to true, is on and an address is found.
 */
package com.calnotor.starter.nacos;

import com.calnotor.ocp.common.util.EnviromentUtil;
import com.calnotor.ocp.common.util.NetworkUtils;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public class NacosDiscovery {

	/**
	 * Whether this instance is registered: set at startup and by each config change that switches
	 * discovery, and compared by the config listener.
	 */
	public static boolean nacosDiscoveryEnabled = false;

	public static String getNacosDiscoveryServer() {
		Environment env = EnviromentUtil.getEnv();
		if (!env.getProperty("nacos.discovery.enabled", Boolean.class, true)) {
			return null;
		}
		// Discovery falls back to the config server address when its own address is empty.
		String nacossvr = env.getProperty("nacos.discovery.server-addr");
		if (StringUtils.isEmpty(nacossvr)) {
			nacossvr = env.getProperty("nacos.config.server-addr");
		}
		return nacossvr;
	}

	public static String getNacosConfigServer() {
		Environment env = EnviromentUtil.getEnv();
		if (!env.getProperty("nacos.config.enabled", Boolean.class, true)) {
			return null;
		}
		return env.getProperty("nacos.config.server-addr");
	}

	public static void NacosServiceRegister() throws Exception {
		String nacossvr = getNacosDiscoveryServer();
		nacosDiscoveryEnabled = !StringUtils.isEmpty(nacossvr);
		if (!StringUtils.isEmpty(nacossvr)) {
			// 生成实例
			System.out.println(
					"服务 " + NacosNaming.getSelfServiceName() + " 当前运行模式 [" + EnviromentUtil.getProperty("package.type", "jar") + "] Enable Nacos Discovery...");
			System.out.println("IP  : " + NetworkUtils.getLocalIP());
			System.out.println("Port: " + NetworkUtils.getLocalPort());
			System.out.println("Ver : " + EnviromentUtil.getProperty("calnotor.build.version") + " build "
					+ EnviromentUtil.getProperty("calnotor.build.timestamp"));

			// set project name
			if (StringUtils.isEmpty(System.getProperty("project.name"))) {
				System.setProperty("project.name", NacosNaming.getSelfServiceName());
			}

			// 服务注册
			NacosNaming reg = NacosNaming.createNacosNaming(nacossvr);
			// The naming instance created here is the one later reused by config-driven switching
			// and by instance lookups.
			reg.registerInstance();
		}

		nacossvr = getNacosConfigServer();
		if (!StringUtils.isEmpty(nacossvr)) {
			String cfgkey = EnviromentUtil.getProperty("app.id");
			// In slice mode the data id gains a front suffix, so app.id billing becomes
			// billingfront. The shared common data id is always listened to as well.
			boolean slice = "true".equalsIgnoreCase(EnviromentUtil.getProperty("calnotor.slice.enable"));
			if (slice) {
				cfgkey = cfgkey + "front";
			}
			// 配置监听
			NacosConfig cfg = NacosConfig.createNacosConfig(nacossvr);
			cfg.listenerConfig(cfgkey, "common");
		}
	}

	/*
	 * 查找服务提供端
	 */
	public String selectOneHealthyInstance(String serviceName) throws Exception {
		String nacossvr = getNacosDiscoveryServer();
		if (!StringUtils.isEmpty(nacossvr)) {
			// This relies on NacosNaming having been created, normally by NacosServiceRegister;
			// otherwise getNacosNaming throws. It returns null when discovery is disabled or has
			// no address.
			return NacosNaming.getNacosNaming().selectOneHealthyInstance(serviceName);
		}
		return null;
	}
}
