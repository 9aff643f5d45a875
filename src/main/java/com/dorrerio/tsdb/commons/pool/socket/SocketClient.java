/*
 * Owns one TCP connection and exchanges length-prefixed frames over it. create connects with the
 * configured timeout, which also becomes the read timeout, disables Nagle's algorithm and enables
 * keep-alive; on failure it may queue a PortReaderTask before throwing connection not established.
 * execute writes a request and reads a reply whose first 4 little-endian bytes count the bytes
 * after them, and returns the prefix plus the body. Timeouts map to a 504 timeout code and other
 * stream failures to broken connection. isValid checks for a peer-closed connection without
 * consuming data.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.util.TSDBErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocketClient {
	private final Logger log = LogManager.getLogger(SocketClient.class);
	/**
	 * Client socket side
	 */
	private Socket client;
	/**
	 * Buffered streams over the socket. execute flushes after writing so that the whole request is
	 * sent before it waits for the reply.
	 */
	DataInputStream input;
	DataOutputStream output;

	/**
	 * Opens no connection; client stays null, so isValid returns false.
	 */
	public SocketClient(){

	}

	public SocketClient(final String host, final int port) {
		create(host, port);
	}

	private void create(final String host, final int port) {
		boolean connectionCreated = true;
		try {
		    SocketAddress socketAddress = new InetSocketAddress(host, port);
		    client = new Socket();
		    // One configured value bounds both the connect and every later blocking read.
		    client.connect(socketAddress,TSDBSocketConfiguration.getTimeoutInMS());
		    client.setSoTimeout(TSDBSocketConfiguration.getTimeoutInMS());
		    client.setTcpNoDelay(true);
		    client.setKeepAlive(true);

			input = new DataInputStream(new BufferedInputStream(client.getInputStream()));
			output = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			output.flush();
		} catch(IOException | IllegalArgumentException ex) {
			connectionCreated = false;
			log.error("The new socket connection couldnt be created at Host {} for port {} due to exception {} ", 
					host, port, ex);
			throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE,
				"The new socket connection couldnt be created. Host:" + host + 
				", Port:" + port, ex);
		} finally {
			// Re-read the TSDB port from file when the connection failed
			if(!connectionCreated && TSDBSocketConfiguration.threadPoolExecutor.getQueue().isEmpty()) {
				// A task is submitted only when the executor queue is empty, so repeated failures
				// do not stack re-reads. The new port applies to later connections, not to this
				// one, which has already failed.
				TSDBSocketConfiguration.threadPoolExecutor.submit(new PortReaderTask());
			}
		}
	}

	public byte[] execute(byte[] message) {
		try {
	        output.write(message, 0, message.length);
	        output.flush();
	        byte[] headerPartOfResp = new byte[4];
	        // All 4 bytes are awaited, however the segments split them. If the stream has ended, the
	        // array stays all zeros, so the size reads as 0 and is reported as broken connection 111.
	        int readBytes = input.readNBytes(headerPartOfResp, 0, 4);
	        
			ByteBuffer wrapped = ByteBuffer.wrap(headerPartOfResp);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);
			// Bytes 10 00 00 00 give 16; 16 more bytes are read and a 20-byte array is returned.
			int messageSize = wrapped.getInt();
	        if(messageSize <= 0){
	            log.info("Message Size recieved from TSDB in Response: {}, read bytes : {}, connection details :{}", messageSize, readBytes, client.toString());
				throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Connection is broken to TSDB.");
	        }
	        byte[] messageRec = null; 
	        if (messageSize > 0){
	            // Keeps 4 + messageSize within int range for the combined array.
	            if (messageSize > Integer.MAX_VALUE - 4) {
	                throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Invalid message size received from TSDB.");
	            }
	            ByteArrayOutputStream received = new ByteArrayOutputStream();
	            received.write(headerPartOfResp, 0, 4);
	            // Reading in chunks of at most 8 KB avoids allocating the claimed size up front.
	            // Each read is capped at the remaining count, so the loop never consumes bytes
	            // past this frame.
	            byte[] chunk = new byte[Math.min(messageSize, 8192)];
	            int read = 0;
	            int numberOfReads = 0;
	            while (read < messageSize) {
	                int count = input.read(chunk, 0, Math.min(chunk.length, messageSize - read));
	                if (count < 0) {
	                    // The peer closed in mid-body. The IOException handler below turns this
	                    // into broken connection.
	                    throw new EOFException("End of stream reached after " + read + " of " + messageSize + " bytes.");
	                }
	                received.write(chunk, 0, count);
	                read += count;
	                numberOfReads ++;
	            }
	            if(log.isDebugEnabled())
					log.debug("Number of message read -- {}", numberOfReads);

	            messageRec = received.toByteArray();
	        } 
	        return messageRec;
		} 
		catch(SocketClientException e) {
		    throw e;
		}
		catch(SocketTimeoutException ioex) {
			log.error("Exception message - {} , socekt exception - {}", ioex.getMessage(), ioex);
			// SocketTimeoutException is caught before IOException, its superclass. DataRequestTask
			// rethrows this timeout code without retrying.
			throw new SocketClientException(TSDBErrorCode.HTTP_CODE_504, TSDBErrorCode.CONNECTION_TIMEOUT_CODE, TSDBErrorCode.CONNECTION_TIMEOUT_MESSAGE, "Connection timeout received from TSDB.", ioex);
		}
		catch(IOException ioex) {
			log.error("Exception message - {} , I/O exception - {}", ioex.getMessage(), ioex);
			// This covers write failures and EOF. DataRequestTask retries this broken-connection
			// code while its time budget lasts.
			throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_BROKEN_CODE, TSDBErrorCode.CONNECTION_BROKEN_MESSAGE, "Exception in sending the message to the socket.", ioex);
		} 
	}

	public void close() {
		if(client != null) {
			try {
				// Closing the socket also closes its streams. client is nulled even when close
				// fails, so isValid reports false afterwards.
				client.close();
			}
			catch(IOException ioex) {
				log.error("The socket client couldnt be close ", ioex);
			} finally {
				client = null;
			}
		}
	}

	public boolean isValid() {
		if(client != null) { 
					try {

						// A connection the peer has closed reads end of stream at once; an open one has
						// nothing to read and times out after 1 ms. A byte read is put back.
						client.setSoTimeout(1);
						input.mark(1);
						try {
							if(input.read() < 0)
								return false;
							input.reset();
						} catch(SocketTimeoutException e) {
						}
						// Restores the full read timeout for the next execute.
						client.setSoTimeout(TSDBSocketConfiguration.getTimeoutInMS());
						return true;
					} catch(IOException e) {
				   	            // Any other I/O error, such as a reset connection, marks the
				   	            // socket invalid.
				   	            return false;	    	
					}	
		}
		return false;
	}

	/**
	 * activate and desactivate only log and change no state.
	 */
	public void activate() {
		if (log.isDebugEnabled()){
			log.debug("... Activating socket ...");
		}
	}

	public void desactivate() {
		if (log.isDebugEnabled()){
			log.debug("... Deactivating socket ...");
		}
        }
}
