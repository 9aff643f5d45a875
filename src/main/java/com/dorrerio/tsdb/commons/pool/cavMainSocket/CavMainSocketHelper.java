/*
 * Gives callers a small facade over one CavMainSocketPool. getInstance builds a factory, a pool
 * capped at the configured maximum connections, and the helper wrapping it; getSocket,
 * returnSocket and invalidateObject then move clients in and out of that pool. Pool and borrow
 * failures are logged with their root cause and rethrown as RuntimeException, while invalidation
 * failures are only logged. logStatus and getFeature expose the pool's counters, and
 * setConfiguration swaps the configuration at run time. Each getInstance call makes a separate
 * pool, so clients are shared only among callers holding the same helper.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CavMainSocketHelper {

    private static final Logger log = LogManager.getLogger(CavMainDataRequestTask.class);

    /**
     * Selects which pool counter getFeature reports.
     */
    public static enum StatusPoolFeature {
        NUM_ACTIVE, NUM_IDLE, NUM_WAITERS, MAX_TOTAL
    }

    /**
     * Fixed at construction, so a helper always talks to the same pool.
     */
    private final CavMainSocketPool socketPool;

    private CavMainSocketHelper(CavMainSocketPool socketPool) {
        this.socketPool = socketPool;
    }

    public static CavMainSocketHelper getInstance(String host, int port) {

        try {
            CavMainSocketFactory factory = new CavMainSocketFactory(host, port);
            GenericObjectPoolConfig<CavMainSocketClient> config = getDefaultConfig();
            CavMainSocketPool newPool = new CavMainSocketPool(factory, config);
            // preparePool tops the pool up to its minimum idle count, opening connections now if
            // that count is above zero; a connect failure lands in the catch below.
            newPool.preparePool();
            return new CavMainSocketHelper(newPool);
        } catch (Exception ex) {
            // Logs the cause when there is one, to show the underlying connect or pool error
            // rather than its wrapper.
            log.error("Error while trying to init the pool: Stack Trace", ex.getCause()==null? ex : ex.getCause());
            throw new RuntimeException("Error while trying to init the pool.", ex);
        }
    }

    private static GenericObjectPoolConfig<CavMainSocketClient> getDefaultConfig() {
        GenericObjectPoolConfig<CavMainSocketClient> defaultConfig = new GenericObjectPoolConfig<>();
        // Only the total cap is set; every other setting keeps the commons-pool2 default.
        defaultConfig.setMaxTotal(TSDBSocketConfiguration.getMaxConnections());

        return defaultConfig;
    }

    public CavMainSocketClient getSocket() {
        try {
            // Reuses an idle client or creates one through the factory, up to the total cap;
            // errors, including a failed connect, become RuntimeException.
            return socketPool.borrowObject();
        } catch (Exception ex) {
            log.error("Exception while borrow Object from Socket Pool", ex.getCause()==null? ex : ex.getCause());
            throw new RuntimeException("exception while borrow Object:", ex);
        }
    }
    
    public void returnSocket(CavMainSocketClient socketClient) {
        // Hands the client back for reuse; its passivate hook runs on the way in.
        this.socketPool.returnObject(socketClient);
    }

    public void invalidateObject(CavMainSocketClient socketClient) {
        try {
            // Destroys the client through the factory, closing its socket, and frees its slot;
            // failures are only logged, so the caller's own error handling carries on.
            this.socketPool.invalidateObject(socketClient);
        } catch (Exception e) {
            log.error("Exception while invalidating Object in Socket Pool",e.getCause()==null? e : e.getCause());
        }
    }

    //Change the pool configuration at run time.
    public void setConfiguration(GenericObjectPoolConfig<CavMainSocketClient> config) {
        // The new config applies to this pool at once; preparePool then creates idle clients if
        // the new minimum idle count calls for them.
        socketPool.setConfig(config);
        try {
            socketPool.preparePool();
        } catch (Exception ex) {
            log.error("Exception while reseting the pool", ex.getCause()==null? ex :ex.getCause());
            throw new RuntimeException("Error while reseting the pool:", ex);
        }
    }
    
    //Log the pool status
    public void logStatus() {
        // Nothing is built unless debug logging is enabled, so calling this on every request costs
        // little otherwise; each count is read separately, so the numbers can shift between reads.
        if(log.isDebugEnabled()){
            StringBuilder sb = new StringBuilder();
            sb.append("\n-------------------------------------").append("\n")
                    .append("[Maximum Size:").append(socketPool.getMaxTotal()).append("]")
                    .append("[Minimun Size:").append(socketPool.getMinIdle()).append("]")
                    .append("[Used instances:").append(socketPool.getNumActive()).append("]")
                    .append("[Unused instances: ").append(socketPool.getNumIdle()).append("]")
                    .append("[Total instances: ").append(socketPool.getNumIdle() + socketPool.getNumActive()).append("]")
                    .append("[Requests in Queue: ").append(socketPool.getNumWaiters()).append("]")
                    .append("\n-------------------------------------").append("\n");
            if(log.isDebugEnabled()){
                log.debug(sb.toString());
            }
        }
    }

    public int getFeature(StatusPoolFeature feature) {
        switch (feature) {
            case NUM_ACTIVE:
                return socketPool.getNumActive();
            case NUM_IDLE:
                return socketPool.getNumIdle();
            case NUM_WAITERS:
                return socketPool.getNumWaiters();
            case MAX_TOTAL:
                return socketPool.getMaxTotal();
            default:
                // Fallback for a constant without a case; a null feature throws
                // NullPointerException at the switch instead.
                return -1;
        }
    }
}
