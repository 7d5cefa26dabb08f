/*
 * Wraps a Spring method-invoking Quartz job so that, when a quartzId is set, only one JVM sharing
 * the same cache runs the target method per firing. postProcessJobDetail swaps the job class to
 * ConcurrentMethodInvokingJob. At fire time that job finds this factory in the JobDataMap and
 * reads the lock key from it. It then waits a random delay, claims the key in the cache, waits
 * again and re-reads the key to confirm it still owns it. Only then does it invoke the method, and
 * it deletes the key in its finally block.
 */
package com.calnotor.starter.utils;

import com.calnotor.ocp.common.cache.CacheUtils;
import com.calnotor.ocp.common.util.EnviromentUtil;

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

public class ConcurrentQuartz extends MethodInvokingJobDetailFactoryBean {

    /**
     * Shared by all instances and reassigned by every constructor; executeInternal uses it to
     * store the target method's return value as the job result.
     */
    private static Method setResultMethod;

    CacheUtils cacheUtils;

    /**
     * Lazily falls back to CacheUtils.getCacheUtils() when nothing was injected; every lock read,
     * write and delete goes through this getter.
     */
    public CacheUtils getCacheUtils() {
        if(cacheUtils==null) {
            cacheUtils = CacheUtils.getCacheUtils();
        }
        return cacheUtils;
    }

    public void setCacheUtils(CacheUtils cacheUtils) {
        this.cacheUtils = cacheUtils;
    }

    public String getQuartzId() {
        return quartzId;
    }

    public void setQuartzId(String quartzId) {
        this.quartzId = quartzId;
    }

    /**
     * Cache key for the lock; when null or empty, executeInternal skips all locking and invokes
     * the method directly on every node.
     */
    String quartzId;

    public ConcurrentQuartz() {
        try {
            // Any lookup failure becomes IllegalStateException, so this bean cannot be created
            // against a Quartz API lacking setResult(Object).
            Class jobExecutionContextClass = QuartzJobBean.class.getClassLoader().loadClass(
                    "org.quartz.JobExecutionContext");
            setResultMethod = jobExecutionContextClass.getMethod("setResult", Object.class);
        }
        catch (Exception ex) {
            throw new IllegalStateException("Incompatible Quartz API: " + ex);
        }
    }

    @Override
    protected void postProcessJobDetail(JobDetail jobDetail) {
        BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(jobDetail);
        // Replaces the job class chosen by the parent so every firing of this detail passes
        // through the lock logic below.
        bw.setPropertyValue("jobClass", ConcurrentQuartz.ConcurrentMethodInvokingJob.class);
    }

    public static class ConcurrentMethodInvokingJob extends QuartzJobBean {

        protected static final Log logger = LogFactory.getLog(ConcurrentQuartz.ConcurrentMethodInvokingJob.class);

        private MethodInvoker methodInvoker;

        /**
         * QuartzJobBean fills this from the "methodInvoker" JobDataMap entry before
         * executeInternal runs, so it is the same factory object read below.
         */
        public void setMethodInvoker(MethodInvoker methodInvoker) {
            this.methodInvoker = methodInvoker;
        }

        @Override
        protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
            ConcurrentQuartz quartz =
                    ((ConcurrentQuartz) context.getJobDetail().getJobDataMap().get("methodInvoker"));

            String quartzid = quartz.getQuartzId();

            long quarttime = 0;
            String quartkey = null;
            // Set only once this node has confirmed ownership, so the finally block never deletes
            // a lock held by another node.
            boolean start = false;

            try {

                if (!StringUtils.isEmpty(quartzid)) {

                    // In multiple-cache mode, an empty CONCURRENT_QUARTZ_TRIGGER entry means this
                    // firing is skipped entirely.
                    if("true".equalsIgnoreCase(EnviromentUtil.getProperty("calnotor.cache.multiple", "false"))) {
                        //是否启用分布式锁
                        if (StringUtils.isEmpty(quartz.getCacheUtils().getData("CONCURRENT_QUARTZ_TRIGGER"))) {
                            if (logger.isInfoEnabled()) {
                                logger.info("Quartz ignore  : " + quartzid + " concurrent: " + ManagementFactory.getRuntimeMXBean().getName());
                            }
                            return;                           //都返回就是忽略本次运行
                        }
                    }

                    // Random delay of 0 to 999 ms spreads out nodes fired by the same trigger
                    // before they check the lock.
                    int random = new Random().nextInt(1000);
                    Thread.sleep(random);

                    quarttime = System.currentTimeMillis();
                    // Combines runtime name, start time and delay, e.g. "name-<millis>-417", so
                    // two nodes firing together almost surely write different values.
                    quartkey = ManagementFactory.getRuntimeMXBean().getName() + "-" + quarttime + "-" + random;

                    //获取定时器锁信息
                    Object obj = quartz.getCacheUtils().getData(quartzid);
                    if (!StringUtils.isEmpty(obj)) {
                        return;       //定时器已经锁定,忽略
                    }

                    //锁定定时器
                    quartz.getCacheUtils().putData(quartzid, quartkey, 3600);

                    // Gives a node that passed the empty check at nearly the same moment time to
                    // overwrite the key; only the last writer then sees its own value.
                    Thread.sleep(5 * 1000);

                    //检查锁定定时器情况,判断是否被抢占
                    obj = quartz.getCacheUtils().getData(quartzid);
                    // A null read (expired or deleted key) also fails this test, so the node backs
                    // off.
                    if (!quartkey.equals(obj)) {
                        if (logger.isInfoEnabled()) {
                            logger.info("Quartz end  : " + quartkey + " concurrent: " + obj);
                        }
                        return;
                    }

                    start = true;

                    if (logger.isInfoEnabled()) {
                        logger.info("Quartz start: " + quartkey);
                    }
                }


                //执行正常调度
                ReflectionUtils.invokeMethod(setResultMethod, context, methodInvoker.invoke());
            }
            catch (InvocationTargetException ex) {
                // Unwraps reflection failures so a JobExecutionException thrown by the target
                // reaches Quartz unchanged.
                if (ex.getTargetException() instanceof JobExecutionException) {
                    throw (JobExecutionException) ex.getTargetException();
                }
                throw new JobMethodInvocationFailedException(methodInvoker, ex.getTargetException());
            }
            catch (Exception ex) {
                throw new JobMethodInvocationFailedException(methodInvoker, ex);
            } finally {

                // Nodes that lost the race leave the winner's key in place.
                if (start) {
                    quartz.getCacheUtils().deleteData(quartzid);

                    if (logger.isInfoEnabled()) {
                        // quarttime was taken before the 5 s wait, so the elapsed time includes
                        // that wait as well as the method run.
                        logger.info("Quartz end  : " + quartkey + " elapsed: " + (System.currentTimeMillis() - quarttime) + " ms");
                    }
                }
            }
        }
    }
}
