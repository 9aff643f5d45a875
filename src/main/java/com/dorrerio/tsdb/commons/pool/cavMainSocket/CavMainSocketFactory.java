/*
 * Adapts CavMainSocketClient to commons-pool2's PooledObjectFactory, so the pool creates,
 * validates, activates, passivates and destroys clients for one fixed host and port. Creation
 * connects at once through the client constructor, and destruction closes the socket.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * TCP Socket client object factory
 *
 */
public class CavMainSocketFactory implements PooledObjectFactory<CavMainSocketClient> {

    private final String host;
    private final int port;

    public CavMainSocketFactory(String host, int port) {
        this.host = host;
        this.port = port;

    }

    /**
     * Throws SocketClientException when the connection fails, which makeObject passes on to the
     * pool.
     */
    private CavMainSocketClient create() throws Exception {
        return new CavMainSocketClient(host, port);
    }

    private PooledObject<CavMainSocketClient> wrap(CavMainSocketClient t) {
        return new DefaultPooledObject<>(t);
    }

    @Override
    public PooledObject<CavMainSocketClient> makeObject() throws Exception {
        return wrap(create());
    }

    @Override
    public void destroyObject(PooledObject<CavMainSocketClient> p) throws Exception {
        p.getObject().close();
    }

    /**
     * Delegates to isValid, a host reachability probe; the pool calls it only when its
     * configuration enables testing.
     */
    @Override
    public boolean validateObject(PooledObject<CavMainSocketClient> p) {
        return p.getObject().isValid();
    }

    @Override
    public void activateObject(PooledObject<CavMainSocketClient> p) throws Exception {
        p.getObject().activate();
    }

    @Override
    public void passivateObject(PooledObject<CavMainSocketClient> p) throws Exception {
        p.getObject().desactivate();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

}
