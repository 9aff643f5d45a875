/*
 * Wraps one blocking TCP connection to the TSDB and performs framed request-response exchanges
 * over it. The host-port constructor connects at once, so each client the pool factory makes is
 * already connected or has thrown SocketClientException. execute writes a whole message and reads
 * a reply whose first 4 little-endian bytes give the body length, then returns the size prefix and
 * body together. isValid, activate and desactivate back the factory's validate, activate and
 * passivate callbacks, and close ends the connection.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.util.TSDBErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TCP Socket client connection object handler.
 *
 */
public class CavMainSocketClient {

    private final Logger log;

    private java.net.Socket client;
    /**
     * Buffered streams opened in create and shared by every execute call on this client.
     */
    DataInputStream input;
    DataOutputStream output;


    /**
     * Holds the remote port after connecting and -1 before; setSocketAddressVal can overwrite it.
     */
    private int socketAddressVal = -1;

    /**
     * Leaves the socket and streams null, so only the host-port constructor gives a client that
     * execute can use.
     */
    public CavMainSocketClient() {
        log = LogManager.getLogger(CavMainSocketClient.class);
    }

    public CavMainSocketClient(String host, int port) {
        this();
        this.create(host, port);
    }

    private void create(String host, int port) {

        boolean connectionCreated = true;
        try {
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            client = new Socket();
            // The same configured timeout bounds the connect here and, after setSoTimeout, each
            // blocking read; a read that runs past it surfaces in execute as
            // SocketTimeoutException.
            client.connect(socketAddress, TSDBSocketConfiguration.getTimeoutInMS());
            socketAddressVal = client.getPort();
            client.setSoTimeout(TSDBSocketConfiguration.getTimeoutInMS());
            // No-delay sends small frames without waiting to coalesce them, and keep-alive lets
            // the OS probe idle pooled connections.
            client.setTcpNoDelay(true);
            client.setKeepAlive(true);
            
            // Output is buffered, so every write must be followed by a flush before the reply is
            // awaited.
            input = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            output = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            
            output.flush();
            
        }  catch (IOException ex) {
            connectionCreated = false;
            log.error("The new socket connection couldnt be created at Host {} for port {} due to exception {} ", host, port, ex);
            // Unresolved hosts, refused connections and connect timeouts are all IOExceptions and
            // end here, so the pool's makeObject fails with this exception.
            throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE, "The new socket connection couldnt be created. Host:" + host + ", Port:" + port, ex);
        }
    }

    public int getSocketAddressVal() {
        return socketAddressVal;
    }

    public void setSocketAddressVal(int socketAddressVal) {
        this.socketAddressVal = socketAddressVal;
    }

    /**
     * Sends the whole message and returns the reply as size prefix plus body, or throws
     * SocketClientException; a size field of 60, for example, yields a 64-byte array.
     */
    public byte[] execute(byte[] message) {
        try {
            output.write(message, 0, message.length);
            // Flushing pushes the buffered request out; without it the read below would wait for a
            // reply to a request never sent.
            output.flush();
            
            byte[] headerPartOfResp = new byte[4];
            // All 4 bytes are awaited, however the segments split them. At end of stream the array
            // stays zero, so the size reads as 0 and the check below reports a broken connection.
            int readBytes = input.readNBytes(headerPartOfResp, 0, 4);
            ByteBuffer wrapped = ByteBuffer.wrap(headerPartOfResp);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            // Little-endian, matching how CavMainDataRequestTask parses the same prefix.
            int messageSize = wrapped.getInt();
            // Negative sizes are rejected the same way as the zero size of a closed stream.
            if (messageSize <= 0) {
                log.info("Message Size recieved from TSDB in Response: {}, read bytes : {}, connection details :{}", messageSize, readBytes, client.toString());
                throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Connection is broken to TSDB.");
            }
            byte messageRec[] = null;
            if (messageSize > 0) {//socket reading done if above condition is false. for EOF
                // Keeps the +4 below from overflowing an int; Integer.MAX_VALUE - 3 plus 4 would
                // wrap negative.
                if (messageSize > Integer.MAX_VALUE - 4) {
                    log.info("Message Size recieved from TSDB in Response: {}, read bytes : {}, connection details :{}", messageSize, readBytes, client.toString());
                    throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Connection is broken to TSDB.");
                }
                // Read the body as it arrives, so memory grows only with the data actually received
                byte[] messageBody = input.readNBytes(messageSize);
                // A shorter array means the stream ended before the promised body arrived.
                if (messageBody.length < messageSize) {
                    log.info("Message Size recieved from TSDB in Response: {}, read bytes : {}, connection details :{}", messageSize, messageBody.length, client.toString());
                    throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Connection is broken to TSDB.");
                }
                // Rebuilds the frame so callers find the size at offset 0, as readData expects.
                messageRec = new byte[messageSize + 4];//plus 4 to put size of message first place
                System.arraycopy(headerPartOfResp, 0, messageRec, 0, 4);
                System.arraycopy(messageBody, 0, messageRec, 4, messageSize);
                if(log.isDebugEnabled()){
                    log.debug("Number of message bytes read -- {}", messageBody.length);
                }
            }
            return messageRec;
        } catch (SocketClientException e) {
            throw e;
        } catch (SocketTimeoutException ioex) {
            log.error("Exception message - {} , socekt exception - {}", ioex.getMessage(), ioex);
            throw new SocketClientException(TSDBErrorCode.HTTP_CODE_504, TSDBErrorCode.CONNECTION_TIMEOUT_CODE, TSDBErrorCode.CONNECTION_TIMEOUT_MESSAGE, "Connection timeout received from TSDB.", ioex);
        } catch (IOException ioex) {
            log.error("Exception message - {} , I/O exception - {}", ioex.getMessage(), ioex);
            throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Exception in sending the message to the socket.", ioex);
        }
    }

    /**
     * Clears client even when closing fails, so a second close does nothing and isValid then
     * returns false.
     */
    public void close() {
        if (client != null) {
            try {
                client.close();
                
            } catch (IOException ioex) {
                log.error("The socket client couldnt be close ", ioex);
            } finally {
                client = null;
            }
        }
    }

    /**
     * Probes whether the remote host answers InetAddress.isReachable within 1000 ms and logs the
     * time taken; the socket's own streams are not exercised.
     */
    public boolean isValid() {
        if (client != null) {
            try {
                long startTime = System.currentTimeMillis();
                boolean reachable = client.getInetAddress().isReachable(1000);
                log.info("socket.getInetAddress().isReachable : {}, time taken: {}" ,reachable, (System.currentTimeMillis()-startTime));
                return reachable; 
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only logs; the pool calls it through activateObject on each borrow.
     */
    public void activate() {
        if(log.isDebugEnabled()){
            log.debug("... Activating socket ...");
        }
    }

    public void desactivate() {
        if(log.isDebugEnabled()){
            log.debug("... Deactivating socket ...");
        }
    }
}
