/*
 * Specialises commons-pool2's GenericObjectPool to CavMainSocketClient; both constructors only
 * forward the factory and, optionally, a configuration.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Commons pool for CavMain sockets
 * 
 */
public class CavMainSocketPool extends GenericObjectPool<CavMainSocketClient> {

    /**
     * Uses the library's default pool configuration.
     */
    public CavMainSocketPool(PooledObjectFactory<CavMainSocketClient> factory) {
        super(factory);
    }

    public CavMainSocketPool(PooledObjectFactory<CavMainSocketClient> factory, GenericObjectPoolConfig<CavMainSocketClient> config) {
        super(factory, config);
    }


}
