/*
 * Checks that Apollo namespaces reach the Spring environment only when calnotor.apollo is true.
 * Before all tests, apollo-client is pointed at a temporary cache dir in LOCAL env, and two
 * namespace files are written there for app billing. start boots a non-web TestApplication with
 * any extra properties and hands back its environment. The test starts twice, once without the
 * switch and once with it, and compares what each environment holds.
 */
package com.calnotor.starter.config.applo;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnotor.test.TestApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

/**
 * apollo-client's local mode reads each namespace from {cache-dir}/{app.id}/config-cache.
 */
class ApolloNamespacesTest {

	@TempDir
	static Path cacheDir;

	@BeforeAll
	static void localNamespaces() throws IOException {
		// These system properties are set before any context starts, so the client sees them on
		// the first start; they stay set for the rest of the JVM.
		System.setProperty("env", "LOCAL");
		System.setProperty("apollo.cache-dir", cacheDir.toString());
		// The billing folder matches app.id=billing in start; each file is named
		// appId+cluster+namespace.properties, here for the application and calnotor.dataSource
		// namespaces.
		Path configs = Files.createDirectories(cacheDir.resolve("billing/config-cache"));
		Files.writeString(configs.resolve("billing+default+application.properties"), "billing.currency=EUR\n");
		Files.writeString(configs.resolve("billing+default+calnotor.dataSource.properties"),
				"calnotor.dataSource.mallpub.url=jdbc:mysql://db/mallpub\n");
	}

	private static Environment start(String... properties) {
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(TestApplication.class)
				.web(WebApplicationType.NONE).properties("spring.application.name=billing", "info.version=1.0",
						"info.buildtimestamp=today", "app.id=billing")
				.properties(properties).run()) {
			// The environment outlives the context, which try-with-resources closes; the test only
			// reads properties from it.
			return context.getEnvironment();
		}
	}

	@Test
	void namespacesReachTheEnvironmentOnlyWithApolloOn() {
		Environment off = start();
		assertThat(off.getProperty("billing.currency")).isNull();

		Environment on = start("calnotor.apollo=true");
		assertThat(on.getProperty("billing.currency")).isEqualTo("EUR");
		assertThat(on.getProperty("calnotor.dataSource.mallpub.url")).isEqualTo("jdbc:mysql://db/mallpub");
	}
}
