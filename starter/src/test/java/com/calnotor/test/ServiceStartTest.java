/*
 * Boots the full TestApplication on a random port with app name shop, a version, a build time and
 * a test message bundle, then checks what the starter wires. It covers JSON and multipart calls
 * through the JAX-RS servlet with CORS headers, the shared version, ID, REST and sequencer beans,
 * and the message source. startFailsWithoutTheServiceVersion builds its own application, and every
 * other test uses the one Spring test context.
 */
package com.calnotor.test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocp.common.language.MessageSourceHelper;
import com.calnotor.ocp.common.rest.ServiceVersion;
import com.calnotor.ocp.common.util.RestClientUtils;
import com.calnotor.ocp.common.util.Sequencer;
import com.calnotor.ocp.common.util.UniqueID;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.application.name=shop", "info.version=2.1.0", "info.buildtimestamp=2026-12-01 10:00",
		"calnotor.main.message.file=classpath:i18n/test-messages" })
class ServiceStartTest {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	ApplicationContext context;

	@Test
	void jsonGoesInAndOutThroughTheServletWithCorsHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The path starts with /shop, the same as spring.application.name here, followed by the
		// resource path echo.
		ResponseEntity<String> answer = rest.postForEntity("/shop/echo",
				new HttpEntity<>("{\"text\":\"hello\",\"count\":41}", headers), String.class);

		assertThat(answer.getStatusCode().value()).isEqualTo(200);
		assertThat(answer.getHeaders().getContentType().isCompatibleWith(MediaType.APPLICATION_JSON)).isTrue();
		JSONObject body = JSON.parseObject(answer.getBody());
		assertThat(body.getString("echo")).isEqualTo("hello");
		// 41 coming back as 42 shows the body was parsed into the resource's JSONObject and its
		// answer written back as JSON.
		assertThat(body.getIntValue("count")).isEqualTo(42);
		assertThat(answer.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
		assertThat(answer.getHeaders().getFirst("Access-Control-Allow-Methods")).contains("POST");
		assertThat(answer.getHeaders().getFirst("Access-Control-Allow-Headers")).contains("Content-Type");
	}

	@Test
	void multipartUploadReachesTheResource() {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// A plain ByteArrayResource has no file name, so without this override the part would
		// carry none for the resource to echo.
		form.add("file", new ByteArrayResource("line one".getBytes()) {
			@Override
			public String getFilename() {
				return "notes.txt";
			}
		});
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		ResponseEntity<String> answer = rest.postForEntity("/shop/echo/upload", new HttpEntity<>(form, headers),
				String.class);

		JSONObject body = JSON.parseObject(answer.getBody());
		assertThat(body.getString("name")).isEqualTo("notes.txt");
		assertThat(body.getString("content")).isEqualTo("line one");
		assertThat(answer.getHeaders().getAccessControlAllowOrigin()).isEqualTo("*");
	}

	@Test
	void sharedBeansCarryTheVersionAndTheNamedSequences() {
		// The version joins info.version and info.buildtimestamp with " build ".
		assertThat(ServiceVersion.getInstance().getVer()).isEqualTo("2.1.0 build 2026-12-01 10:00");
		// The bean named ServiceVersion is the very object the static getInstance returns.
		assertThat(context.getBean("ServiceVersion")).isSameAs(ServiceVersion.getInstance());
		assertThat(context.getBean("UniqueID")).isInstanceOf(UniqueID.class);
		assertThat(context.getBean("RestUtils")).isInstanceOf(RestClientUtils.class);
		// containsKeys requires these six named sequencers and allows others.
		assertThat(context.getBeansOfType(Sequencer.class)).containsKeys("synCompanySeq", "voucherBatTemp",
				"cwzzVoucher", "posGoodsSeq", "synPosGoodsSeq", "settleAsynTransnoSeq");
	}

	@Test
	void startFailsWithoutTheServiceVersion() {
		// Without info.version the start must fail with that property named in the stack trace;
		// close runs only if the start did not throw.
		assertThatThrownBy(() -> new SpringApplicationBuilder(TestApplication.class)
				.properties("spring.application.name=shop", "info.buildtimestamp=2026-12-01 10:00", "server.port=0")
				.run().close()).hasStackTraceContaining("info.version");
	}

	@Test
	void messagesComeFromTheConfiguredBundle() {
		MessageSource messages = context.getBean("messageSource", MessageSource.class);
		// calnotor.main.message.file picks the bundle, served by a reloadable message source.
		assertThat(messages).isInstanceOf(ReloadableResourceBundleMessageSource.class);
		assertThat(messages.getMessage("greeting", null, Locale.ROOT)).isEqualTo("Hello from the test bundle");
		// Exactly one MessageSourceHelper bean, named messageSourceHelper.
		assertThat(context.getBeansOfType(MessageSourceHelper.class)).containsOnlyKeys("messageSourceHelper");
	}
}
