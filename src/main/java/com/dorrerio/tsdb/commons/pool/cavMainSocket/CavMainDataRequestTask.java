/*
 * Sends one framed request to the TSDB over a pooled socket and returns the response,
 * decompressing the body through TSDBUtils when the response header flags it. readData builds a
 * CavMainSocketHelper for the host and the test run's port, borrows a CavMainSocketClient, copies
 * the length-prefixed request out of the caller's buffer, and lets the client do the write and the
 * read. The response is parsed as little-endian: a 4-byte size, a 2-byte op code, and a flag byte
 * at offset 7. Any exception leaves as a SocketClientException, and the finally block hands the
 * socket back to the pool.
 */
package com.dorrerio.tsdb.commons.pool.cavMainSocket;

import com.dorrerio.tsdb.commons.pool.socket.TSDBSocketConfiguration;
import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CavMainDataRequestTask {

    private static final Logger log = LogManager.getLogger(CavMainDataRequestTask.class);

    ByteBuffer byteBuffer;
    /**
     * Selects the TSDB port through getCavMainPort; the three-argument constructor leaves it at
     * -1, so those tasks ask for the port of run -1.
     */
    int testRunNum = -1;
    /**
     * Defaults to the configured maximum connection retries; the three-argument constructor
     * overrides it.
     */
    int maxRetry = TSDBSocketConfiguration.getMaxConnRetry();
    /**
     * Derived as retries times the per-retry sleep, so 3 retries at 500 ms give 1500 ms; it must
     * follow maxRetry because field initializers run in declaration order.
     */
    long recovery_timeout_msec = maxRetry * TSDBSocketConfiguration.getConnMaxthreadSleepMs();

    /**
     * Request tied to a test run; the retry and timeout fields keep their configured defaults.
     */
    public CavMainDataRequestTask(ByteBuffer byteBuffer, int testRunNum) {
        this.byteBuffer = byteBuffer;
        this.testRunNum = testRunNum;
    }

    /**
     * Request with explicit retry and timeout values; testRunNum stays -1.
     */
    public CavMainDataRequestTask(ByteBuffer byteBuffer, int max_retry, long recovery_timeout) {
        this.byteBuffer = byteBuffer;
        this.maxRetry = max_retry;
        this.recovery_timeout_msec = recovery_timeout;
    }

    /**
     * The returned buffer is little-endian and positioned at 0. A SocketClientException drops the
     * socket and is rethrown.
     */
    public ByteBuffer readData() {
        byte result[] = null;
        CavMainSocketHelper socketHelper = null;
        CavMainSocketClient clientSock = null;
        ByteBuffer repBuffer = null;

        if (log.isDebugEnabled()) {
            log.debug("readData method called...");
        }

        try {

            // Each call builds a new helper and pool for this host and port; pool setup errors
            // arrive as RuntimeException and take the RuntimeException path below.
            socketHelper = CavMainSocketHelper.getInstance(TSDBSocketConfiguration.getHostAddress(), TSDBSocketConfiguration.getCavMainPort(testRunNum));

            clientSock = socketHelper.getSocket();
            // A missing client is reported as a SocketClientException, which the first catch
            // handles like any other.
            if (clientSock == null) {
                if (log.isDebugEnabled()) {
                    log.debug("TSDB Connection not created.");
                }
                throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE, "Client connection not created.");
            }

            // Reads the body size from the current position in the buffer's own byte order and
            // adds the 4-byte size field, so a stored 28 gives 32 bytes to send; the buffer must
            // hold that many bytes from index 0 or get throws.
            int dataMessageSize = byteBuffer.getInt() + 4;
            if (log.isDebugEnabled()) {
                log.debug("Connection created with Request message data Size: {}..", dataMessageSize);
            }

            byte[] bytes = new byte[dataMessageSize]; // 4 byte Size is also included in data that is why + 4
            byteBuffer.position(0); // Reset Buffer position to zero after retrieve size
            // Afterwards the position sits just past the request, which is what the debug line
            // below reports.
            byteBuffer.get(bytes, 0, bytes.length);

            if (log.isDebugEnabled()) {
                log.debug("Bytebuffer Position after reading data from ByteBuffer before sending it to TSDB, position :{}", byteBuffer.position());
            }

            // Blocks until the client has written the request and read a full size-prefixed reply,
            // or throws SocketClientException.
            result = clientSock.execute(bytes);

            repBuffer = ByteBuffer.wrap(result);

            if (log.isDebugEnabled()) {
                log.debug("ByteBuffer Size recieved Before Decompressiion: {}", repBuffer.limit());
            }

            // The response header is read little-endian whatever order the request buffer used.
            repBuffer.order(ByteOrder.LITTLE_ENDIAN);

            int respMessageSize = repBuffer.getInt();

            // getShort continues from position 4, so the op code is bytes 4 and 5.
            short opCode = repBuffer.getShort();
            // The flag is read at absolute index 7 without moving the position; because a byte is
            // signed, a flag with its high bit set reads negative and the positive check below
            // skips decompression.
            byte respCompressFlag = repBuffer.get(7);
            // Rewinding lets an uncompressed response be returned to the caller from its first
            // byte.
            repBuffer.position(0);

            if (log.isDebugEnabled()) {
                log.debug("respMessageSize: {}, respCompressFlag : {} , opCode:{}", respMessageSize, respCompressFlag, opCode);
            }

            // Check compression flag is set or not.
            if ((respCompressFlag > 0) &&(respCompressFlag & 8) == 8) {
                // +4 is added here, we have to add message_size field size
                int responseMsgSize = repBuffer.getInt() + 4;
                // The size field is read again from index 0, so a field of 100 gives 104 bytes in
                // all: 32 of header and 72 to decompress.
                repBuffer.position(0);
                // The 32-byte header is copied unchanged, so its size and flag bytes still
                // describe the compressed message after rebuilding.
                byte[] messageHeader = new byte[32];
                repBuffer.get(messageHeader, 0, messageHeader.length);

                // Bytes to Decompress = messageSize - message Header Size
                byte[] compressedArray = new byte[responseMsgSize - 32];
                if (log.isDebugEnabled()) {
                    log.debug("compressedArray:{}", compressedArray.length);
                }
                repBuffer.get(compressedArray, 0, compressedArray.length);

                byte[] uncomressedLZ4ByteBuffer = TSDBUtils.uncomressedLZ4ByteBuffer(compressedArray);
                if (log.isDebugEnabled()) {
                    log.debug("uncomressedLZ4ByteBuffer: {}", uncomressedLZ4ByteBuffer);
                }
                // The rebuilt message is the header followed by the decompressed body, wrapped
                // anew and set little-endian so the caller reads it like an uncompressed response.
                byte[] finalArray = new byte[messageHeader.length + uncomressedLZ4ByteBuffer.length];
                System.arraycopy(messageHeader, 0, finalArray, 0, messageHeader.length); //Copy MSG header
                System.arraycopy(uncomressedLZ4ByteBuffer, 0, finalArray, 32, uncomressedLZ4ByteBuffer.length); //Copy uncompressed MSG body
                repBuffer = ByteBuffer.wrap(finalArray);
                repBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        } catch (SocketClientException ioe) {
            log.error("Socket Error ", ioe);
            // This path drops the socket from the pool and rethrows.
            if (socketHelper != null) {//since Exception in creating pool
                socketHelper.invalidateObject(clientSock);
            }
            log.error("SocketClientException occured with Error code= " + ioe.getCode(), ioe);
            throw ioe;
        } catch (RuntimeException rte) {
            // Reached by pool creation or borrow failures, which CavMainSocketHelper wraps as
            // RuntimeException, and by buffer underflow or index errors while parsing; this path
            // does not invalidate the socket, and the detail text says the test was not running.
            log.error("RuntimeException Error ", rte);
            throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE, "Test was not running.", rte);
        } catch (TSDBException ioe) {
            log.error("TSDBException Error ", ioe);
            // Keeps the TSDBException's HTTP code, error code and messages, and attaches it as the
            // cause.
            throw new SocketClientException(ioe.getHttpCode(), ioe.getCode(), ioe.getMessage(), ioe.getDetailedMessage(), ioe);
        } catch (Exception e) {
            log.error("Exception Occured ...", e);
            // Other checked exceptions invalidate the socket and are reported as a response-parse
            // error.
            if (socketHelper != null) {//since Exception in creating pool
                socketHelper.invalidateObject(clientSock);
            }
            throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "error whlie reading data in thread: " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike; any exception from returning or closing is
            // swallowed, so it cannot replace the result or the exception already thrown.
            if (socketHelper != null) {//since Exception in creating pool
                socketHelper.logStatus();
                try {
                    socketHelper.returnSocket(clientSock); // return the socket back to the connection pool
                    clientSock.close();
                } catch (Exception e) {
                }
            }
        }
        return repBuffer;
    }
}
