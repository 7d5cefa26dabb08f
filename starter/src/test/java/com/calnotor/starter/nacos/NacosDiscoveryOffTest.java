/*
 * Starts the orders service against a NacosStandIn server on a free port with discovery switched
 * off, then turns discovery on through the common config and expects the service to register. It
 * relies on NacosTest's static server field, Watcher configuration, HTTP helpers and change queue.
 */
package com.calnotor.starter.nacos;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnotor.stubs.nacos.NacosStandIn;
import com.calnotor.test.TestApplication;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A service started with nacos.discovery.enabled=false, on NacosTest's helpers.
 */
class NacosDiscoveryOffTest {

	@Test
	void aConfigChangeRegistersAServiceThatStartedWithDiscoveryOff() throws Exception {
		// A fresh Nacos client snapshot dir per run keeps configs cached by earlier runs from
		// being read back.
		System.setProperty("JM.SNAPSHOT.PATH", System.getProperty("java.io.tmpdir") + "/nacos-test-" + System.nanoTime());
		// Stored in NacosTest.nacos because hosts and publish build their URLs from that field's
		// port.
		NacosTest.nacos = new NacosStandIn(0);
		String address = "127.0.0.1:" + NacosTest.nacos.getPort();
		try (ConfigurableApplicationContext service = new SpringApplicationBuilder(TestApplication.class,
				NacosTest.Watcher.class).properties("spring.application.name=orders", "server.port=0",
						"info.version=3.0.1", "info.buildtimestamp=today", "app.id=orders-app",
						"nacos.discovery.enabled=false", "nacos.discovery.server-addr=" + address,
						"nacos.config.server-addr=" + address).run()) {
			assertThat(NacosTest.hosts()).isEmpty();

			NacosTest.publish("common", "nacos.discovery.enabled=true\n");
			// poll waits up to 40 seconds for the watcher to hear the change; registration is
			// checked only after that.
			assertThat(NacosTest.changes.poll(40, TimeUnit.SECONDS)).contains("nacos.discovery.enabled=true");
			assertThat(NacosTest.hosts()).hasSize(1);
		}
		finally {
			// The server is stopped even when the context fails to start or an assertion fails.
			NacosTest.nacos.stop();
		}
	}
}
