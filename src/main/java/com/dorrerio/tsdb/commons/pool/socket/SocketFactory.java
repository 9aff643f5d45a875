/*
 * Gives the commons-pool GenericObjectPool its SocketClient lifecycle: makeObject opens a client
 * to the fixed host and port, activateObject and passivateObject run as a client leaves and
 * re-enters the pool, validateObject asks the client whether it is still usable, and destroyObject
 * closes it when the pool drops it, as on invalidation.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * TCP Socket client object factory for TSDB connections
 */
public class SocketFactory implements PooledObjectFactory<SocketClient> {

    private final String host;
    private final int port;

    public SocketFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public PooledObject<SocketClient> makeObject() throws Exception {
        return new DefaultPooledObject<>(new SocketClient(host, port));
    }

    @Override
    public void destroyObject(PooledObject<SocketClient> p) throws Exception {
        p.getObject().close();
    }

    @Override
    public boolean validateObject(PooledObject<SocketClient> p) {
        return p.getObject().isValid();
    }

    @Override
    public void activateObject(PooledObject<SocketClient> p) throws Exception {
        p.getObject().activate();
    }

    @Override
    public void passivateObject(PooledObject<SocketClient> p) throws Exception {
        p.getObject().desactivate();
    }
}
