package com.calnotor.starter.config.boot;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnotor.omd.storage.FMybatisTemplate;
import com.calnotor.test.TestApplication;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Boots one non-web context over two H2 databases in MySQL mode, glob and shop, and checks the
 * starter's data sources, MyBatis session factories and FMybatisTemplate beans on them.
 * calnotor.*.db names tie the global, portal and task templates to those databases, and three
 * nested configurations add a host-owned shop data source through each of the three
 * DBConfigAbstract bases. start creates the tables and five goods rows once for all tests, and
 * stop closes the context. mapperLocations reuses ShopDbConfig's bean to show how mapper patterns
 * resolve.
 */
class DatabaseTest {

	/**
	 * A host's own database, as a host writes it.
	 */
	@Configuration
	static class ShopDbConfig extends DBConfigAbstract {

		@Bean
		DataSource shopDS() {
			// The key shop ties this data source to the calnotor.dataSource.shop.* settings that
			// database("shop") supplies, the same in-memory database the goods table is created
			// in.
			return getDs("shop");
		}

		@Bean
		SqlSessionFactoryBean shopSqlSessionFactory(@Qualifier("shopDS") DataSource shopDS) throws IOException {
			SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
			// As the mapper-location test shows, the crud mapper is added ahead of the host's
			// pattern, so this factory answers crud.select as well as goods.list.
			setSqlSessionResources(bean, "mysql", shopDS, "mapper/shop-*.xml");
			return bean;
		}
	}

	/**
	 * The same host database through the config.ocp and config.ocmomp helpers, its mappers found by a
	 * pattern that starts with the wildcard.
	 */
	@Configuration
	static class OcpShopDbConfig extends com.calnotor.starter.config.ocp.DBConfigAbstract {

		@Bean
		DataSource ocpShopDS() {
			return getDs("shop");
		}

		@Bean
		SqlSessionFactoryBean ocpShopSqlSessionFactory(@Qualifier("ocpShopDS") DataSource ds) throws IOException {
			SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
			// The pattern starts with **, yet must still find mapper/shop-goods.xml on the
			// classpath, as the leading-wildcard test checks.
			setSqlSessionResources(bean, "mysql", ds, "**/shop-*.xml");
			return bean;
		}
	}

	@Configuration
	static class OcmompShopDbConfig extends com.calnotor.starter.config.ocmomp.DBConfigAbstract {

		@Bean
		DataSource ocmompShopDS() {
			return getDs("shop");
		}

		@Bean
		SqlSessionFactoryBean ocmompShopSqlSessionFactory(@Qualifier("ocmompShopDS") DataSource ds) throws IOException {
			SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
			setSqlSessionResources(bean, "mysql", ds, "**/shop-*.xml");
			return bean;
		}
	}

	static ConfigurableApplicationContext context;

	/**
	 * Builds the five calnotor.dataSource.<key> properties for an H2 in-memory database named by
	 * the key; for "glob" the url is jdbc:h2:mem:glob;MODE=MySQL;DB_CLOSE_DELAY=-1.
	 * DB_CLOSE_DELAY=-1 keeps the database alive between connections, so the tables made in start
	 * survive.
	 */
	static String[] database(String key) {
		String prefix = "calnotor.dataSource." + key;
		return new String[] { prefix + ".driverClassName=org.h2.Driver",
				prefix + ".url=jdbc:h2:mem:" + key + ";MODE=MySQL;DB_CLOSE_DELAY=-1", prefix + ".username=sa",
				prefix + ".password=", prefix + ".dbtype=mysql" };
	}

	@BeforeAll
	static void start() {
		// calnotor.global.db=glob puts the global data source on glob, while portal and taskcore
		// both point at shop, so their templates see the goods table.
		context = new SpringApplicationBuilder(TestApplication.class, ShopDbConfig.class, OcpShopDbConfig.class,
				OcmompShopDbConfig.class).web(WebApplicationType.NONE)
				.properties("spring.application.name=shop", "info.version=1.0", "info.buildtimestamp=today",
						"calnotor.global.db=glob", "calnotor.portal.db=shop", "calnotor.taskcore.db=shop")
				.properties(database("glob")).properties(database("shop")).run();
		// Tables are created only after the context is up, through its data source beans: customer
		// in the global database, goods in shop.
		new JdbcTemplate(context.getBean("globalDS", DataSource.class))
				.execute("CREATE TABLE customer (id INT PRIMARY KEY, name VARCHAR(40), city VARCHAR(40))");
		JdbcTemplate shop = new JdbcTemplate(context.getBean("shopDS", DataSource.class));
		shop.execute("CREATE TABLE goods (id INT PRIMARY KEY, name VARCHAR(40))");
		for (int id = 1; id <= 5; id++) {
			// Row 4 gets a null name, which goods.list shows as "-" in the paging test.
			shop.update("INSERT INTO goods (id, name) VALUES (?, ?)", id, id == 4 ? null : "goods " + id);
		}
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void globalDatabaseRunsTheCrudStatements() {
		// GlobalStorageOperation runs the generic crud.* statements, each given a table name plus
		// a data map, a where map or both.
		FMybatisTemplate storage = context.getBean("GlobalStorageOperation", FMybatisTemplate.class);
		new TransactionTemplate(context.getBean("globalTransactionManager", PlatformTransactionManager.class))
				.executeWithoutResult(status -> {
					storage.insert("crud.insert", Map.of("table", "customer", "data", Map.of("id", 1, "name", "Ada", "city", "Oslo")));
					storage.insert("crud.insert", Map.of("table", "customer", "data", Map.of("id", 2, "name", "Bob", "city", "Oslo")));
				});
		// Bob moves to Bergen, Ada is deleted, so the select below finds one row.
		storage.update("crud.update", Map.of("table", "customer", "data", Map.of("city", "Bergen"), "where", Map.of("id", 2)));
		storage.delete("crud.delete", Map.of("table", "customer", "where", Map.of("name", "Ada")));

		List<Map<String, Object>> rows = storage.selectList("crud.select", Map.of("table", "customer"));
		assertThat(rows).hasSize(1);
		assertThat(rows.get(0)).containsEntry("id", 2).containsEntry("name", "Bob").containsEntry("city", "Bergen");
		// The same row answers "city" and "CITY", so column keys in the returned map are matched
		// regardless of case.
		assertThat(rows.get(0).get("CITY")).isEqualTo("Bergen");
	}

	@Test
	void hostDataSourcePagesThroughItsOwnMapperBesideTheCrudMapper() {
		try (SqlSession session = context.getBean("shopSqlSessionFactory", SqlSessionFactory.class).openSession()) {
			// Page 2 of size 2 over five rows is rows 3 and 4, so the names are "goods 3" and "-",
			// and the total is 5; PageHelper pages only the next select.
			PageHelper.startPage(2, 2);
			List<Map<String, Object>> page = session.selectList("goods.list");

			assertThat(page).extracting(row -> row.get("name")).containsExactly("goods 3", "-");
			assertThat(((Page<?>) page).getTotal()).isEqualTo(5);
			// The crud mapper on the same host factory also answers a where-map select; this
			// second select is not paged.
			assertThat(session.<Map<String, Object>>selectList("crud.select", Map.of("table", "goods", "where", Map.of("id", 5))))
					.extracting(row -> row.get("name")).containsExactly("goods 5");
		}
	}

	@Test
	void portalAndTaskDatabasesSelectThroughTheirTemplates() {
		// Portal and task both point at the shop database, so both templates find goods row 2.
		for (String template : List.of("StorageOperation_portal", "StorageOperation_task")) {
			assertThat(context.getBean(template, FMybatisTemplate.class).<Map<String, Object>>selectList("crud.select",
					Map.of("table", "goods", "where", Map.of("id", 2)))).extracting(row -> row.get("name")).containsExactly("goods 2");
		}
	}

	@Test
	void ocpAndOcmompHostDataSourcesFindTheirMappersByALeadingWildcard() {
		for (String factory : List.of("ocpShopSqlSessionFactory", "ocmompShopSqlSessionFactory")) {
			try (SqlSession session = context.getBean(factory, SqlSessionFactory.class).openSession()) {
				// Unpaged, goods.list returns all five rows through each helper's factory.
				assertThat(session.<Map<String, Object>>selectList("goods.list")).hasSize(5);
			}
		}
	}

	/**
	 * Runs ShopDbConfig's setSqlSessionMappers on a fresh bean and reads back its private
	 * mapperLocations field, naming each resource by its file name or "missing" when it does not
	 * exist.
	 */
	static List<String> mapperLocations(String... mappers) throws IOException {
		SqlSessionFactoryBean bean = new SqlSessionFactoryBean();
		context.getBean(ShopDbConfig.class).setSqlSessionMappers(bean, mappers);
		Resource[] locations = (Resource[]) ReflectionTestUtils.getField(bean, "mapperLocations");
		return Arrays.stream(locations).map(resource -> resource.exists() ? resource.getFilename() : "missing")
				.toList();
	}

	@Test
	void mappersAreFoundByPatternOrPathWithOrWithoutScheme() throws IOException {
		File own = Files.createTempFile("own-", ".xml").toFile();
		own.deleteOnExit();

		// With no patterns only mybatis-crud.xml is set, and every case below lists it first.
		assertThat(mapperLocations()).containsExactly("mybatis-crud.xml");
		assertThat(mapperLocations("mapper/shop-*.xml")).containsExactly("mybatis-crud.xml", "shop-goods.xml");
		assertThat(mapperLocations("classpath*:mapper/*-goods.xml")).containsExactly("mybatis-crud.xml", "shop-goods.xml");
		assertThat(mapperLocations("**/shop-*.xml")).containsExactly("mybatis-crud.xml", "shop-goods.xml");
		// A classpath path and a file: URL can be mixed in one call; each keeps its place after
		// the crud mapper.
		assertThat(mapperLocations("mapper/shop-goods.xml", "file:" + own.getAbsolutePath()))
				.containsExactly("mybatis-crud.xml", "shop-goods.xml", own.getName());
		// A path that matches nothing still yields a location, one that does not exist.
		assertThat(mapperLocations("mapper/none.xml")).containsExactly("mybatis-crud.xml", "missing");
	}
}
