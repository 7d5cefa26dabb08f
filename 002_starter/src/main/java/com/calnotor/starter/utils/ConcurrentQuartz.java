package com.calnotor.starter.utils;

import com.calnotor.ocp.common.cache.CacheUtils;

import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.scheduling.quartz.JobMethodInvocationFailedException;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.util.MethodInvoker;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * Job detail factory whose jobs can use a shared cache entry keyed by quartzId, so that only one
 * process runs each firing.
 */
public class ConcurrentQuartz extends MethodInvokingJobDetailFactoryBean {

    CacheUtils cacheUtils;

    /**
     * Falls back lazily to the static CacheUtils.getCacheUtils() when none was injected.
     */
    public CacheUtils getCacheUtils() {
        if(cacheUtils == null) {
            cacheUtils = CacheUtils.getCacheUtils();
        }
        return cacheUtils;
    }

    public void setCacheUtils(CacheUtils cacheUtils) {
        this.cacheUtils = cacheUtils;
    }

    String quartzId;

    public String getQuartzId() {
        return quartzId;
    }

    public void setQuartzId(String quartzId) {
        this.quartzId = quartzId;
    }

    private static Method setResultMethod;

    /**
     * Resolves JobExecutionContext.setResult through reflection and stores it in a static field
     * that every instance shares. A Quartz without that method fails at construction.
     */
    public ConcurrentQuartz() {

        try {
            Class jobExecutionContextClass =
                    QuartzJobBean.class.getClassLoader().loadClass("org.quartz.JobExecutionContext");
            setResultMethod = jobExecutionContextClass.getMethod("setResult", Object.class);
        }
        catch (Exception ex) {
            throw new IllegalStateException("Incompatible Quartz API: " + ex);
        }

    }

    /**
     * Swaps in ConcurrentMethodInvokingJob so that executeInternal below runs instead of the
     * default job class.
     */
    protected void postProcessJobDetail(JobDetail jobDetail) {
        BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(jobDetail);
        bw.setPropertyValue("jobClass", ConcurrentQuartz.ConcurrentMethodInvokingJob.class);

    }

    public static class ConcurrentMethodInvokingJob extends QuartzJobBean {

        protected static final Log logger = LogFactory.getLog(ConcurrentMethodInvokingJob.class);

        private MethodInvoker methodInvoker;

        public void setMethodInvoker(MethodInvoker methodInvoker) {
            this.methodInvoker = methodInvoker;
        }

        @Override
        protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
            JobExecutionContext aa = context;
            aa.getMergedJobDataMap().get("methodInvoker");
            // Reads this factory bean from the job data map under "methodInvoker"; the cast fails
            // if that entry is another type.
            ConcurrentQuartz quartz = (ConcurrentQuartz) context.getJobDetail().getJobDataMap().get("methodInvoker");
            String quartzid = quartz.getQuartzId();
            long quarttime = 0;
            String quartkey = null;
            boolean start=false;
            try {
                // With a quartz id, a cache entry acts as a lock so only one process runs the job
                if (!StringUtils.isEmpty(quartzid)) {
                    // The random 0–999 ms delay spreads out processes that fire at the same moment
                    // before they read the lock.
                    int random = Math.abs(new Random().nextInt()) % 1000;
                    Thread.sleep(random);

                    quarttime = System.currentTimeMillis();
                    // The key combines the JVM runtime name, the time and the random delay, so
                    // each contender writes a distinct value.
                    quartkey = ManagementFactory.getRuntimeMXBean().getName() + "-" + quarttime + "-" + random;
                    Object obj = quartz.getCacheUtils().getData(quartzid);
                    if (!StringUtils.isEmpty(obj)) {
                        return;
                    }
                    // The lock expires after 3600 seconds, so a process that dies without reaching
                    // finally blocks the job for at most an hour.
                    quartz.getCacheUtils().putData(quartzid,quartkey,3600);
                    // Waits 5 s and reads the lock again. If another process overwrote it in the
                    // meantime, only the last writer goes on to run.
                    Thread.sleep(5000);
                    obj = quartz.getCacheUtils().getData(quartzid);

                    if (!quartkey.equals(obj)) {
                        if(logger.isInfoEnabled()){
                            logger.info("Quartz end  : " + quartkey + " concurrent: " + obj);
                        }

                        return;
                    }
                    start=true;
                    if(logger.isInfoEnabled()){
                        logger.info("Quartz start: " + quartkey);
                    }
                }
                ReflectionUtils.invokeMethod(setResultMethod, context, methodInvoker.invoke());
            }
            catch (InvocationTargetException ex) {
                if (ex.getTargetException() instanceof JobExecutionException) {
                    throw (JobExecutionException) ex.getTargetException();
                }
                throw new JobMethodInvocationFailedException(this.methodInvoker, ex.getTargetException());
            }
            catch (Exception ex) {
                throw new JobMethodInvocationFailedException(this.methodInvoker, ex);
            }
            finally {
                // Only the process that won the lock deletes it; the losers and the early returns
                // leave it in place.
                if(start){
                    quartz.getCacheUtils().deleteData(quartzid);

                    if(logger.isInfoEnabled()){
                        logger.info("Quartz end  : " + quartkey + " elapsed: " + (System.currentTimeMillis() - quarttime) + " ms");
                    }
                }
            }
        }
    }
}
