package com.calnotor.stubs.nacos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Nacos server (no registry serves one): keeps in memory the instances and configs
 * that nacos-client 1.4 registers and publishes over the HTTP API under /nacos/v1, for the calls
 * this starter makes: instance register, deregister, beat and list, the health probe, config get
 * and publish, and the long-polling config listener. It listens on loopback, port 8848 unless the
 * first argument gives another (0: any free port).
 */
public class NacosStandIn {

	private static final String DEFAULT_GROUP = "DEFAULT_GROUP";

	private final HttpServer server;

	/** namespace##group@@service -> ip:port -> instance, with the time of its last beat */
	private final Map<String, Map<String, JSONObject>> services = new ConcurrentHashMap<>();

	/** dataId, group and tenant separated by '+' -> content */
	private final Map<String, String> configs = new ConcurrentHashMap<>();

	public NacosStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/nacos/v1", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		NacosStandIn nacos = new NacosStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8848);
		System.out.println("Nacos stand-in listening on 127.0.0.1:" + nacos.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring("/nacos/v1".length());
		int status = 200;
		String answer;
		try {
			answer = switch (call) {
			case "POST /ns/instance" -> register(params);
			case "DELETE /ns/instance" -> deregister(params);
			case "PUT /ns/instance/beat" -> beat(params);
			case "GET /ns/instance/list" -> list(params);
			case "GET /ns/operator/metrics" -> "{\"status\":\"UP\"}";
			case "GET /cs/configs" -> configs.get(configKey(params));
			case "POST /cs/configs" -> publish(params);
			case "POST /cs/configs/listener" -> listen(params, exchange.getRequestHeaders().getFirst("Long-Pulling-Timeout"),
					exchange.getRequestHeaders().containsKey("Long-Pulling-Timeout-No-Hangup"));
			default -> null;
			};
			if (answer == null) {
				status = 404;
				answer = "not found: " + call;
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = "bad request: " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The query's parameters and, for a form body, the body's.
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		return params;
	}

	private static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * The namespace and the grouped service name; a name without a group is in the groupName
	 * parameter's, else DEFAULT_GROUP.
	 */
	private static String serviceKey(Map<String, String> params) {
		String name = params.get("serviceName");
		if (!name.contains("@@")) {
			name = params.getOrDefault("groupName", DEFAULT_GROUP) + "@@" + name;
		}
		return params.getOrDefault("namespaceId", "public") + "##" + name;
	}

	private Map<String, JSONObject> instances(Map<String, String> params) {
		return services.computeIfAbsent(serviceKey(params), key -> new ConcurrentHashMap<>());
	}

	private String register(Map<String, String> params) {
		String service = serviceKey(params);
		JSONObject instance = new JSONObject();
		instance.put("ip", params.get("ip"));
		instance.put("port", Integer.parseInt(params.get("port")));
		instance.put("weight", Double.parseDouble(params.getOrDefault("weight", "1")));
		instance.put("enabled", Boolean.parseBoolean(params.getOrDefault("enable", "true")));
		instance.put("ephemeral", Boolean.parseBoolean(params.getOrDefault("ephemeral", "true")));
		instance.put("clusterName", params.getOrDefault("clusterName", "DEFAULT"));
		instance.put("serviceName", service.substring(service.indexOf("##") + 2));
		instance.put("metadata", JSON.parseObject(params.getOrDefault("metadata", "{}")));
		instance.put("instanceId", params.get("ip") + "#" + params.get("port") + "#" + instance.get("clusterName") + "#"
				+ instance.get("serviceName"));
		instance.put("lastBeat", System.currentTimeMillis());
		instances(params).put(params.get("ip") + ":" + params.get("port"), instance);
		return "ok";
	}

	private String deregister(Map<String, String> params) {
		instances(params).remove(params.get("ip") + ":" + params.get("port"));
		return "ok";
	}

	/**
	 * Code 20404 tells the client that the instance is unknown, so that it registers again.
	 */
	private String beat(Map<String, String> params) {
		JSONObject instance = instances(params).get(params.get("ip") + ":" + params.get("port"));
		if (instance == null) {
			return "{\"code\":20404}";
		}
		instance.put("lastBeat", System.currentTimeMillis());
		return "{\"code\":10200,\"clientBeatInterval\":5000,\"lightBeatEnabled\":true}";
	}

	/**
	 * An instance is healthy while its last beat is younger than its heart beat timeout, and is
	 * removed once that age passes its ip delete timeout.
	 */
	private String list(Map<String, String> params) {
		boolean healthyOnly = Boolean.parseBoolean(params.get("healthyOnly"));
		long now = System.currentTimeMillis();
		JSONArray hosts = new JSONArray();
		Map<String, JSONObject> instances = instances(params);
		instances.forEach((address, instance) -> {
			JSONObject metadata = instance.getJSONObject("metadata");
			long age = now - instance.getLongValue("lastBeat");
			if (age > Long.parseLong(metadata.getOrDefault("preserved.ip.delete.timeout", "30000").toString())) {
				instances.remove(address, instance);
				return;
			}
			JSONObject host = new JSONObject(new HashMap<>(instance));
			host.remove("lastBeat");
			host.put("healthy", age <= Long.parseLong(metadata.getOrDefault("preserved.heart.beat.timeout", "15000").toString()));
			if (host.getBooleanValue("healthy") || !healthyOnly) {
				hosts.add(host);
			}
		});
		String service = serviceKey(params);
		JSONObject info = new JSONObject();
		info.put("name", service.substring(service.indexOf("##") + 2));
		info.put("groupName", service.substring(service.indexOf("##") + 2, service.indexOf("@@")));
		info.put("clusters", params.getOrDefault("clusters", ""));
		info.put("cacheMillis", 10000);
		info.put("hosts", hosts);
		info.put("lastRefTime", now);
		info.put("checksum", "");
		info.put("allIPs", false);
		return info.toJSONString();
	}

	/**
	 * The namespace "public" is the default one, whose tenant is empty.
	 */
	private static String configKey(Map<String, String> params) {
		String tenant = params.getOrDefault("tenant", "");
		return params.get("dataId") + "+" + params.getOrDefault("group", DEFAULT_GROUP) + "+"
				+ ("public".equals(tenant) ? "" : tenant);
	}

	private String publish(Map<String, String> params) {
		synchronized (configs) {
			configs.put(configKey(params), params.get("content"));
			configs.notifyAll();
		}
		return "true";
	}

	/**
	 * Answers the watched configs whose MD5 differs from the client's, at once when there are any
	 * or the client asks not to be held, else when one is published or the client's timeout (less
	 * half a second) passes.
	 */
	private String listen(Map<String, String> params, String timeout, boolean noHangup) {
		long deadline = System.currentTimeMillis() + Long.parseLong(timeout == null ? "30000" : timeout) - 500;
		synchronized (configs) {
			String changed = changed(params.get("Listening-Configs"));
			while (changed.isEmpty() && !noHangup && System.currentTimeMillis() < deadline) {
				try {
					configs.wait(Math.max(1, deadline - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				changed = changed(params.get("Listening-Configs"));
			}
			return URLEncoder.encode(changed, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Listening-Configs holds one line (ended by \u0001) a config: dataId, group, MD5 and the
	 * tenant if any, separated by \u0002. The answer names each changed one in the same form,
	 * without the MD5.
	 */
	private String changed(String listening) {
		StringBuilder changed = new StringBuilder();
		for (String line : listening.split("\u0001")) {
			String[] words = line.split("\u0002");
			if (words.length < 3) {
				continue;
			}
			Map<String, String> key = new HashMap<>();
			key.put("dataId", words[0]);
			key.put("group", words[1]);
			key.put("tenant", words.length > 3 ? words[3] : "");
			String content = configs.get(configKey(key));
			if (!md5(content).equals(words[2])) {
				changed.append(words[0]).append('\u0002').append(words[1]);
				if (words.length > 3) {
					changed.append('\u0002').append(words[3]);
				}
				changed.append('\u0001');
			}
		}
		return changed.toString();
	}

	private static String md5(String content) {
		if (content == null) {
			return "";
		}
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
