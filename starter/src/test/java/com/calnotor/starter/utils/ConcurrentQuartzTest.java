/*
 * Checks ConcurrentQuartz, which turns a target object and method into a Quartz job guarded by a
 * CacheUtils lock. fire starts a small Spring context with the given properties, builds the job,
 * fires it a given number of times at once on a fresh scheduler and waits until every firing has
 * finished. The tests then count the target's runs and read the cache. JUnit makes a new test
 * instance per test, so each test starts with a zero count and an empty in-memory cache.
 */
package com.calnotor.starter.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnotor.ocp.common.cache.CacheUtils;
import com.calnotor.ocp.common.cache.CacheUtilsInMemory;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

class ConcurrentQuartzTest {

	/**
	 * Empty configuration: the context only carries the properties passed to fire, such as
	 * calnotor.cache.multiple.
	 */
	@Configuration
	static class Host {
	}

	public static class Target {
		/**
		 * Atomic because firings run on separate scheduler threads.
		 */
		final AtomicInteger runs = new AtomicInteger();

		public void run() {
			runs.incrementAndGet();
		}
	}

	private final Target target = new Target();

	private final CacheUtils cache = new CacheUtilsInMemory();

	/**
	 * Fires the job the given number of times at once, through Quartz, and waits for every firing.
	 */
	private void fire(String quartzId, int firings, String... properties) throws Exception {
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Host.class)
				.web(WebApplicationType.NONE).properties(properties).run()) {
			ConcurrentQuartz quartz = new ConcurrentQuartz();
			quartz.setName("nightly");
			quartz.setTargetObject(target);
			quartz.setTargetMethod("run");
			quartz.setQuartzId(quartzId);
			quartz.setCacheUtils(cache);
			// afterPropertiesSet runs after every setter, as in a Spring bean's lifecycle, and
			// before getObject is read.
			quartz.afterPropertiesSet();

			Properties settings = new Properties();
			// A unique instance name keeps each call from getting a scheduler of an earlier call,
			// since StdSchedulerFactory looks schedulers up by name.
			settings.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "test-" + System.nanoTime());
			// One thread per firing, so all firings can run at the same moment and contend for the
			// lock.
			settings.setProperty("org.quartz.threadPool.threadCount", String.valueOf(firings));
			Scheduler scheduler = new StdSchedulerFactory(settings).getScheduler();
			// Counted down once per executed firing, whether the job threw or not, so the wait
			// ends after all firings.
			CountDownLatch done = new CountDownLatch(firings);
			scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
				@Override
				public String getName() {
					return "done";
				}

				@Override
				public void jobWasExecuted(JobExecutionContext job, JobExecutionException failure) {
					done.countDown();
				}
			});
			// One job, added once; every trigger below points at it, so all firings share its
			// quartzId and lock.
			scheduler.addJob(quartz.getObject(), true);
			for (int i = 0; i < firings; i++) {
				scheduler.scheduleJob(TriggerBuilder.newTrigger().forJob(quartz.getObject()).startNow().build());
			}
			scheduler.start();
			assertThat(done.await(30, TimeUnit.SECONDS)).isTrue();
			// shutdown(true) waits for running jobs to finish before the context closes.
			scheduler.shutdown(true);
		}
	}

	@Test
	void firingsAtOnceWithOneQuartzIdRunTheTargetOnceAndFreeTheLock() throws Exception {
		// Of two simultaneous firings one takes the lock and runs, the other skips, and the lock
		// key is gone afterwards.
		fire("nightly-report", 2);

		assertThat(target.runs).hasValue(1);
		assertThat(cache.getData("nightly-report")).isNull();
	}

	@Test
	void withoutQuartzIdEveryFiringRuns() throws Exception {
		// With no quartzId no lock is taken, so both firings run.
		fire(null, 2);

		assertThat(target.runs).hasValue(2);
	}

	@Test
	void multipleCachesSkipTheFiringUntilTheTriggerIsSet() throws Exception {
		// With calnotor.cache.multiple on, a firing runs only once the CONCURRENT_QUARTZ_TRIGGER
		// key is in the cache: none the first time, one run after putData.
		fire("nightly-report", 1, "calnotor.cache.multiple=true");
		assertThat(target.runs).hasValue(0);

		cache.putData("CONCURRENT_QUARTZ_TRIGGER", "on", 60);
		fire("nightly-report", 1, "calnotor.cache.multiple=true");
		assertThat(target.runs).hasValue(1);
	}
}
