package com.calnotor.ocp.common.cache;

/**
 * Stand-in for the framework's CacheConfig (outside code that no registry serves): the cache
 * servers and client settings that the CacheUtils kinds read. Sizes in bytes (0 keeps the socket's
 * own), times in milliseconds but cachetime in seconds; serverList and redisNodes are
 * "host:port" lists separated by spaces or commas.
 */
public class CacheConfig {

	private String serverList = "localhost:11211";
	private int poolsize = 1;
	private int rcvbuf = 0;
	private int sndbuf = 0;
	private int timeout = 5000;
	private int merge = 150;
	private boolean heart = true;
	private boolean rebuild = true;
	private int cachetime = 3600;
	private String redisHost = "localhost";
	private int redisPort = 6379;
	private int redisMaxActive = 8;
	private int redisMaxIdle = 8;
	private long redisMaxWait = 10000;
	private int redisTimeout = 2000;
	private boolean redisTestOnBorrow = false;
	private String redisPassword;
	private int redisDatabase = 0;
	private String redisNodes;
	private String redisMaster;

	public String getServerList() {
		return serverList;
	}

	public void setServerList(String serverList) {
		this.serverList = serverList;
	}

	public int getPoolsize() {
		return poolsize;
	}

	public void setPoolsize(int poolsize) {
		this.poolsize = poolsize;
	}

	public int getRcvbuf() {
		return rcvbuf;
	}

	public void setRcvbuf(int rcvbuf) {
		this.rcvbuf = rcvbuf;
	}

	public int getSndbuf() {
		return sndbuf;
	}

	public void setSndbuf(int sndbuf) {
		this.sndbuf = sndbuf;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getMerge() {
		return merge;
	}

	public void setMerge(int merge) {
		this.merge = merge;
	}

	public boolean isHeart() {
		return heart;
	}

	public void setHeart(boolean heart) {
		this.heart = heart;
	}

	public boolean isRebuild() {
		return rebuild;
	}

	public void setRebuild(boolean rebuild) {
		this.rebuild = rebuild;
	}

	public int getCachetime() {
		return cachetime;
	}

	public void setCachetime(int cachetime) {
		this.cachetime = cachetime;
	}

	public String getRedisHost() {
		return redisHost;
	}

	public void setRedisHost(String redisHost) {
		this.redisHost = redisHost;
	}

	public int getRedisPort() {
		return redisPort;
	}

	public void setRedisPort(int redisPort) {
		this.redisPort = redisPort;
	}

	public int getRedisMaxActive() {
		return redisMaxActive;
	}

	public void setRedisMaxActive(int redisMaxActive) {
		this.redisMaxActive = redisMaxActive;
	}

	public int getRedisMaxIdle() {
		return redisMaxIdle;
	}

	public void setRedisMaxIdle(int redisMaxIdle) {
		this.redisMaxIdle = redisMaxIdle;
	}

	public long getRedisMaxWait() {
		return redisMaxWait;
	}

	public void setRedisMaxWait(long redisMaxWait) {
		this.redisMaxWait = redisMaxWait;
	}

	public int getRedisTimeout() {
		return redisTimeout;
	}

	public void setRedisTimeout(int redisTimeout) {
		this.redisTimeout = redisTimeout;
	}

	public boolean isRedisTestOnBorrow() {
		return redisTestOnBorrow;
	}

	public void setRedisTestOnBorrow(boolean redisTestOnBorrow) {
		this.redisTestOnBorrow = redisTestOnBorrow;
	}

	public String getRedisPassword() {
		return redisPassword;
	}

	public void setRedisPassword(String redisPassword) {
		this.redisPassword = redisPassword;
	}

	public int getRedisDatabase() {
		return redisDatabase;
	}

	public void setRedisDatabase(int redisDatabase) {
		this.redisDatabase = redisDatabase;
	}

	public String getRedisNodes() {
		return redisNodes;
	}

	public void setRedisNodes(String redisNodes) {
		this.redisNodes = redisNodes;
	}

	public String getRedisMaster() {
		return redisMaster;
	}

	public void setRedisMaster(String redisMaster) {
		this.redisMaster = redisMaster;
	}
}
