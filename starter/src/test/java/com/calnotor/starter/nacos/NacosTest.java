/*
 * Runs the orders service against a NacosStandIn server on a free port and checks registration,
 * discovery, config pushes and the discovery switch. start launches the server and one web context
 * for all tests. The Watcher bean's PropertiesAware callback adds each change as "dataId props" to
 * the shared changes queue, which tests drain with poll. call, publish and hosts talk to the
 * server's /nacos/v1 HTTP API directly. All tests share one service and queue, so published
 * configs and registration state carry over from test to test.
 */
package com.calnotor.starter.nacos;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calnotor.ocp.common.sysparam.PropertiesAware;
import com.calnotor.ocp.common.util.NetworkUtils;
import com.calnotor.stubs.nacos.NacosStandIn;
import com.calnotor.test.TestApplication;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class NacosTest {

	/**
	 * Unbounded and static, so both Nacos test classes share it; an entry reads like "orders-app
	 * {discount=10}".
	 */
	static final BlockingQueue<String> changes = new LinkedBlockingQueue<>();

	@Configuration
	static class Watcher {
		@Bean
		PropertiesAware watcher() {
			return (dataId, props) -> changes.add(dataId + " " + props);
		}
	}

	static NacosStandIn nacos;

	static ConfigurableApplicationContext service;

	static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		// Each run gets its own Nacos client snapshot dir under the temp dir, named by nanoTime.
		System.setProperty("JM.SNAPSHOT.PATH", System.getProperty("java.io.tmpdir") + "/nacos-test-" + System.nanoTime());
		nacos = new NacosStandIn(0);
		String address = "127.0.0.1:" + nacos.getPort();
		// server.port=0 lets the service bind a free port; info.version and info.buildtimestamp
		// give the metadata version "3.0.1 build today", and app.id gives the data id orders-app
		// heard besides common.
		service = new SpringApplicationBuilder(TestApplication.class, Watcher.class).properties(
				"spring.application.name=orders", "server.port=0", "info.version=3.0.1", "info.buildtimestamp=today",
				"app.id=orders-app", "nacos.discovery.server-addr=" + address, "nacos.config.server-addr=" + address)
				.run();
	}

	@AfterAll
	static void stop() {
		service.close();
		nacos.stop();
	}

	/**
	 * Sends a form-encoded request with the given method to the server's v1 API and returns the
	 * body text; the form always goes as the body, empty for the GET in hosts.
	 */
	static String call(String method, String path, String form) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + nacos.getPort() + "/nacos/v1" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.method(method, HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString())
				.body();
	}

	/**
	 * Publishes under DEFAULT_GROUP, URL-encoding the content so newlines and = survive the form,
	 * and requires the server to answer "true".
	 */
	static void publish(String dataId, String content) throws Exception {
		assertThat(call("POST", "/cs/configs",
				"dataId=" + dataId + "&group=DEFAULT_GROUP&content=" + URLEncoder.encode(content, StandardCharsets.UTF_8)))
				.isEqualTo("true");
	}

	/**
	 * Lists the instances of service orders as the JSON array under hosts.
	 */
	static JSONArray hosts() throws Exception {
		return JSON.parseObject(call("GET", "/ns/instance/list?serviceName=orders", "")).getJSONArray("hosts");
	}

	@Test
	void serviceRegistersIsFoundAndHearsItsConfig() throws Exception {
		String port = service.getEnvironment().getProperty("local.server.port");
		assertThat(hosts()).hasSize(1);
		// The version metadata joins info.version and info.buildtimestamp with " build ".
		assertThat(hosts().getJSONObject(0).getJSONObject("metadata").getString("version")).isEqualTo("3.0.1 build today");

		// The lookup must give a base URL from the local IP and the port the service actually
		// bound, read from local.server.port.
		assertThat(new NacosDiscovery().selectOneHealthyInstance("orders"))
				.isEqualTo("http://" + NetworkUtils.getLocalIP() + ":" + port);

		publish("orders-app", "discount=10\n");
		// Polling right after each publish pairs each queued change with its own publish.
		assertThat(changes.poll(40, TimeUnit.SECONDS)).isEqualTo("orders-app {discount=10}");
		publish("common", "region=east\n");
		assertThat(changes.poll(40, TimeUnit.SECONDS)).isEqualTo("common {region=east}");
	}

	@Test
	void discoverySwitchInAConfigDeregistersAndRegistersAgain() throws Exception {
		// Turning the switch off in common must deregister the instance, checked only once the
		// change was heard.
		publish("common", "nacos.discovery.enabled=false\n");
		assertThat(changes.poll(40, TimeUnit.SECONDS)).contains("nacos.discovery.enabled=false");
		assertThat(hosts()).isEmpty();
		// a lookup meanwhile (of a service with no instance) leaves the switch as the change set it
		catchThrowable(() -> new NacosDiscovery().selectOneHealthyInstance("billing"));

		publish("common", "nacos.discovery.enabled=true\n");
		assertThat(changes.poll(40, TimeUnit.SECONDS)).contains("nacos.discovery.enabled=true");
		assertThat(hosts()).hasSize(1);
	}

	@Test
	void configTextBecomesProperties() throws Exception {
		NacosConfig config = NacosConfig.getNacosConfig();

		// Comment and blank lines are skipped, " a = 1 " is trimmed, "=orphan" and "no separator"
		// are dropped, "b=2=3" splits at the first =, and the later a=4 replaces a=1, leaving two
		// entries.
		Properties props = config.convertProperties("# title\n\n a = 1 \n=orphan\nno separator\nb=2=3\na=4\n");
		assertThat(props).hasSize(2).containsEntry("a", "4").containsEntry("b", "2=3");
		// Empty and null text both give null rather than an empty Properties.
		assertThat(config.convertProperties("")).isNull();
		assertThat(config.convertProperties(null)).isNull();
	}
}
