/*
 * Keeps a static map from "host:port" to a helper wrapping a SocketPool, so repeated getInstance
 * calls for one endpoint share one bounded pool. Callers borrow with getSocket and must hand the
 * socket back through returnSocket, or through invalidateObject when it broke; a socket never
 * handed back keeps its slot counted as active.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands out pooled TSDB sockets. One pool is kept per host and port, since callers ask for the
 * helper on every request.
 */
public class SocketHelper {

    private static final Logger log = LogManager.getLogger(SocketHelper.class);

    private static final Map<String, SocketHelper> helpers = new ConcurrentHashMap<>();

    private final SocketPool socketPool;

    private SocketHelper(SocketPool socketPool) {
        this.socketPool = socketPool;
    }

    public static SocketHelper getInstance(String host, int port) {
        // computeIfAbsent on the ConcurrentHashMap runs the builder at most once per key at a
        // time; if the builder throws, nothing is stored and the next call tries again.
        return helpers.computeIfAbsent(host + ":" + port, key -> {
            try {
                GenericObjectPoolConfig<SocketClient> config = new GenericObjectPoolConfig<>();
                // Only the pool size comes from configuration; every other pool setting keeps its
                // commons-pool default.
                config.setMaxTotal(TSDBSocketConfiguration.getMaxConnections());
                SocketPool newPool = new SocketPool(new SocketFactory(host, port), config);
                // preparePool creates idle sockets up to the pool's minIdle, which this config
                // leaves at its default.
                newPool.preparePool();
                return new SocketHelper(newPool);
            } catch (Exception ex) {
                log.error("Error while trying to init the pool: Stack Trace", ex.getCause()==null? ex : ex.getCause());
                throw new RuntimeException("Error while trying to init the pool.", ex);
            }
        });
    }

    public SocketClient getSocket() {
        try {
            // With the default settings, borrowObject waits while all maxTotal sockets are out.
            return socketPool.borrowObject();
        } catch (Exception ex) {
            log.error("Exception while borrow Object from Socket Pool", ex.getCause()==null? ex : ex.getCause());
            throw new RuntimeException("exception while borrow Object:", ex);
        }
    }

    public void returnSocket(SocketClient socketClient) {
        this.socketPool.returnObject(socketClient);
    }

    /**
     * Failures are logged and not thrown, so callers inside catch blocks keep their original
     * exception.
     */
    public void invalidateObject(SocketClient socketClient) {
        try {
            this.socketPool.invalidateObject(socketClient);
        } catch (Exception e) {
            log.error("Exception while invalidating Object in Socket Pool",e.getCause()==null? e : e.getCause());
        }
    }

    public void logStatus() {
        if(log.isDebugEnabled()){
            log.debug("[Maximum Size:{}][Used instances:{}][Unused instances:{}][Requests in Queue:{}]",
                    socketPool.getMaxTotal(), socketPool.getNumActive(), socketPool.getNumIdle(), socketPool.getNumWaiters());
        }
    }
}
