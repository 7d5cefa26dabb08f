/*
 * Registers, deregisters and looks up service instances in Nacos naming. A single instance lives
 * in a static field: createNacosNaming builds it from the first server address, fixing namespace,
 * service name, local IP and port at that moment, and getNacosNaming throws until then. Each of
 * the three operations creates the shared NamingService on first use, so none has to run before
 * the others.
 */
package com.calnotor.starter.nacos;

import com.alibaba.nacos.api.common.Constants;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingFactory;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;
import com.calnotor.ocp.common.rest.ServiceVersion;
import com.calnotor.ocp.common.util.EnviromentUtil;
import com.calnotor.ocp.common.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.springframework.util.StringUtils;

public class NacosNaming {
	
	static NacosNaming reg = null;
	
	String server;
	
	String namespace;
	
	String svcname;
	
	String ip;
	
	int port;

	Properties prop;
	
	NamingService naming = null;
	
	public NacosNaming(String svr) throws Exception {
		
		this.server = svr;
		
		this.namespace = getNamespace();
		
		this.svcname = getSelfServiceName();
		
		this.ip = NetworkUtils.getLocalIP();
		
		// The local port must be numeric text; otherwise parseInt throws and no instance is
		// created.
		this.port = Integer.parseInt(NetworkUtils.getLocalPort());

		prop = new Properties();
		prop.setProperty("serverAddr", server);
		prop.setProperty("namespace", namespace);
		
		// 开启认证模式
		checkAuth(prop);
	}
	
	/**
	 * The svr argument is used only when no instance exists yet.
	 */
	public static NacosNaming createNacosNaming(String svr) throws Exception {
		if (reg == null) {
			reg = new NacosNaming(svr);
		}
		return reg;
	}
	
	public static NacosNaming getNacosNaming() throws Exception {
		if (reg == null) {
			throw new Exception("Nacos Nameing Center not create ...");
		}
		return reg;
	}
	
	public static String getNamespace() {
		// The discovery namespace takes precedence, then the config namespace, then public.
		String name = EnviromentUtil.getProperty("nacos.discovery.namespace");
		if (StringUtils.isEmpty(name)) {
			name = EnviromentUtil.getProperty("nacos.config.namespace", "public");
		}
		return name;
	}
	
	public static String getSelfServiceName() {
		String name = EnviromentUtil.getProperty("spring.application.name");
		// 切片模式下使用 -front 服务名
		boolean slice = "true".equalsIgnoreCase(EnviromentUtil.getProperty("calnotor.slice.enable"));
		if (slice) {
			// Slice mode renames, for example, pay-webin to pay-front. The application name must
			// then be set, since replace is called on it.
			name = name.replace("-webin", "-front");
		}
		return name;
	}

	private static void checkAuth(Properties prop) {
		boolean auth = EnviromentUtil.getEnv().getProperty("nacos.core.auth.enabled", Boolean.class, false);
		if (auth) {
			// Discovery credentials take precedence, with the config credentials as the fallback.
			prop.setProperty("username", EnviromentUtil.getEnv().getProperty("nacos.discovery.username", EnviromentUtil.getProperty("nacos.config.username")));
			prop.setProperty("password", EnviromentUtil.getEnv().getProperty("nacos.discovery.password", EnviromentUtil.getProperty("nacos.config.password")));
		}
	}
	
	public void registerInstance() throws Exception {
		if (naming == null) {
			naming = NamingFactory.createNamingService(prop);
		}
		
		Instance instance = new Instance();
		instance.setIp(ip);
		instance.setPort(port);
		instance.setWeight(1.0D);
		instance.setClusterName("DEFAULT");

		instance.addMetadata("version", ServiceVersion.getInstance().getVer());
		instance.addMetadata("startup.time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		instance.addMetadata("preserved.register.source", "SDK");
		// The heartbeat and delete-timeout metadata take the Nacos built-in defaults unless
		// overridden under nacos.discovery.metadata.
		instance.addMetadata("preserved.heart.beat.interval", EnviromentUtil.getProperty("nacos.discovery.metadata.preserved.heart.beat.interval", String.valueOf(Constants.DEFAULT_HEART_BEAT_INTERVAL)));
		instance.addMetadata("preserved.heart.beat.timeout", EnviromentUtil.getProperty("nacos.discovery.metadata.preserved.heart.beat.timeout", String.valueOf(Constants.DEFAULT_HEART_BEAT_TIMEOUT)));
		instance.addMetadata("preserved.ip.delete.timeout", EnviromentUtil.getProperty("nacos.discovery.metadata.preserved.ip.delete.timeout", String.valueOf(Constants.DEFAULT_IP_DELETE_TIMEOUT)));
		
		String name = EnviromentUtil.getProperty("spring.application.name");
		String user = EnviromentUtil.getProperty("spring.boot.admin.client.username");
		String pass = EnviromentUtil.getProperty("spring.boot.admin.client.password");
		String path = EnviromentUtil.getProperty("management.context-path");
		
		// service.path uses the plain application name even in slice mode, while the registration
		// below uses svcname.
		instance.addMetadata("service.path", "/" + name);
		// Without a management.context-path, the monitoring and health paths are derived from the
		// application name, such as /order/montior and /order/health. With one set, no health.path
		// is added.
		if (StringUtils.isEmpty(path)) {
			instance.addMetadata("management.context-path" ,"/" + name + "/montior");
			instance.addMetadata("health.path" ,"/" + name + "/health");			
		}
		else {
			instance.addMetadata("management.context-path" ,path);
		}
		if (!StringUtils.isEmpty(user)) {
			instance.addMetadata("user.name" ,user);
		}
		if (!StringUtils.isEmpty(pass)) {
			instance.addMetadata("user.password" ,pass);
		}
		
		// The instance is registered under DEFAULT_GROUP regardless of nacos.config.group.
		naming.registerInstance(svcname, "DEFAULT_GROUP", instance);
	}
	
	public void deregisterInstance() throws Exception {
		if (naming == null) {
			naming = NamingFactory.createNamingService(prop);
		}
		// Removal is keyed by the same service name, IP and port that registration used.
		naming.deregisterInstance(svcname, ip, port);
	}

	/*
	 * 从服务列表中选择一个健康的服务提供端
	 */
	public String selectOneHealthyInstance(String serviceName) throws NacosException {
		if (naming == null) {
			naming = NamingFactory.createNamingService(prop);
		}

		Instance inst = naming.selectOneHealthyInstance(serviceName);

		return "http://" + inst.getIp() + ":" + inst.getPort();
	}
}
