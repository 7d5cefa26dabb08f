/*
 * Listens to the Nacos config service and forwards changed configuration to the PropertiesAware
 * beans. One instance is kept in a static field: createNacosConfig builds it from the first server
 * address, and getNacosConfig throws until then. Each pushed text is parsed into Properties, may
 * switch service registration through NacosNaming, and is then passed to the observers.
 */
package com.calnotor.starter.nacos;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.listener.Listener;
import com.calnotor.ocp.common.sysparam.PropertiesAware;
import com.calnotor.ocp.common.util.EnviromentUtil;
import com.calnotor.ocp.common.util.SpringBeanFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.springframework.util.StringUtils;

public class NacosConfig {
	
	static NacosConfig cfg = null;
	
	String server;

	String namespace;
	
	String group;

	Properties prop;
	
	public NacosConfig(String svr) throws Exception {
		
		this.server = svr;
		
		// The namespace falls back to public and the group to DEFAULT_GROUP when their properties
		// are absent.
		this.namespace = getNamespace();
		
		this.group = EnviromentUtil.getProperty("nacos.config.group", "DEFAULT_GROUP");

		prop = new Properties();
		prop.setProperty("serverAddr", server);
		prop.setProperty("namespace", namespace);
		
		// 开启认证模式
		checkAuth(prop);
	}
	
	public static NacosConfig createNacosConfig(String svr) throws Exception {
		// The svr argument is used only when no instance exists yet.
		if (cfg == null) {
			cfg = new NacosConfig(svr);
		}
		return cfg;
	}
	
	public static NacosConfig getNacosConfig() throws Exception {
		if (cfg == null) {
			throw new Exception("Nacos Config Center not create ...");
		}
		return cfg;
	}
	
	public static String getNamespace() {
		return EnviromentUtil.getProperty("nacos.config.namespace", "public");
	}

	private static void checkAuth(Properties prop) {
		// Credentials are added only when nacos.core.auth.enabled is true, and it defaults to
		// false.
		boolean auth = EnviromentUtil.getEnv().getProperty("nacos.core.auth.enabled", Boolean.class, false);
		if (auth) {
			prop.setProperty("username", EnviromentUtil.getProperty("nacos.config.username"));
			prop.setProperty("password", EnviromentUtil.getProperty("nacos.config.password"));
		}
	}
	
	public void listenerConfig(String... dataid) throws Exception {
		// check params
		if (dataid == null || dataid.length <= 0) {
			return;
		}
		
		// check observer
		Map<String, PropertiesAware> observers = SpringBeanFactory.getContext().getBeansOfType(PropertiesAware.class);
		if (observers == null || observers.size() <= 0) {
			return;
		}
		
		// connect nacos server
		ConfigService configService = NacosFactory.createConfigService(prop);
		// register listener for dataid list
		for (String id : dataid) {
			if (StringUtils.isEmpty(id)) {
				continue;
			}
			configService.addListener(id, group, new Listener() {
	
				public void receiveConfigInfo(String configInfo) {
					System.out.println("recieve1:" + configInfo);
					
					Properties prop = convertProperties(configInfo);
					if (prop == null) {
						return;
					}
					
					try {
						// 看看是否有变化的服务注册开关的变化
						if (prop.containsKey("nacos.discovery.enabled")) {
							boolean chg = Boolean.parseBoolean(prop.getProperty("nacos.discovery.enabled"));
							// Registration changes only when the pushed value differs from the
							// current flag. The flag is updated only after a server address was
							// found and the register or deregister call succeeded.
							if (NacosDiscovery.nacosDiscoveryEnabled != chg) {
								// The address is read whatever nacos.discovery.enabled says at startup.
								String nacossvr = EnviromentUtil.getProperty("nacos.discovery.server-addr",
										EnviromentUtil.getProperty("nacos.config.server-addr"));
								if (!StringUtils.isEmpty(nacossvr)) {
									NacosNaming reg = NacosNaming.createNacosNaming(nacossvr);
									if (chg) {
										reg.registerInstance();
									}
									else {
										reg.deregisterInstance();
									}
									NacosDiscovery.nacosDiscoveryEnabled = chg;
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
	
					// 通报所有的观察者
					for (PropertiesAware aware : observers.values()) {
						aware.propertiesChanged(id, prop);
					}
				}
	
				public Executor getExecutor() {
					return null;
				}
			});
		}
	}
	
	/**
	 * Parses the text line by line and skips blank and # lines. The key is everything before the
	 * first '=' and the value is the rest, both trimmed, so 'a = b=c' gives a -> b=c. Lines with
	 * no '=' or starting with '=' are dropped, and empty text or a read error yields null.
	 */
	protected Properties convertProperties(String configInfo) {
		try {
			if (StringUtils.isEmpty(configInfo)) {
				return null;
			}
			
			Properties prop = new Properties();
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(configInfo.getBytes())));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (StringUtils.isEmpty(line) || line.trim().startsWith("#")) {
					continue;
				}
				int p = line.indexOf("=");
				if (p > 0) {
					prop.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
				}
			}
			br.close();
			
			return prop;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
}
