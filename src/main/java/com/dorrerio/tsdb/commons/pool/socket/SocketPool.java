/*
 * Fixes GenericObjectPool to SocketClient; borrowing, returning, invalidation and the calls into
 * the factory all come unchanged from the base class.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Commons pool for TSDB sockets
 */
public class SocketPool extends GenericObjectPool<SocketClient> {

    public SocketPool(PooledObjectFactory<SocketClient> factory, GenericObjectPoolConfig<SocketClient> config) {
        super(factory, config);
    }
}
