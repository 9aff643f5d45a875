/*
 * Sends one pre-encoded request over a borrowed socket and returns the reply as a little-endian
 * buffer, retrying while a time budget lasts. readData gets a socket through
 * TSDBUtils.getSocketHelper, sends the framed request, and reads the reply header. A missing
 * socket, an error reply that reports recovery or a connection error, and a broken connection each
 * add one sleep interval to a single elapsed counter and loop again, through checkRetry or the
 * broken-connection branch. A compressed reply is rebuilt as its 32-byte header plus the payload
 * decompressed through TSDBUtils. Failures leave readData as SocketClientException.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import com.dorrerio.tsdb.dto.common.BaseRequest;
import com.dorrerio.tsdb.exception.SocketClientException;
import com.dorrerio.tsdb.exception.TSDBException;
import com.dorrerio.tsdb.util.TSDBErrorCode;
import com.dorrerio.tsdb.util.TSDBUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * getInt reads the length at the buffer's current position, while the copy always starts at 0. So
 * byteBuffer is expected at position 0 when call starts, and every retry rewinds it to keep that
 * true.
 */
public class DataRequestTask implements Callable<ByteBuffer> {
	private final static Logger log  = LogManager.getLogger(DataRequestTask.class);
	ByteBuffer byteBuffer;
	/**
	 * maxRetry itself is only logged; retries are bounded by recovery_timeout_msec. Field
	 * initializers run before every constructor body, so the three- and four-argument constructors
	 * overwrite these defaults.
	 */
	int maxRetry = TSDBSocketConfiguration.getMaxConnRetry(); 
	/**
	 * The default budget is retries times sleep: 5 retries with 1000 ms sleeps give 5000 ms.
	 */
	long recovery_timeout_msec = maxRetry * TSDBSocketConfiguration.getConnMaxthreadSleepMs();
	/**
	 * JSON of the request, used only in error logs. It stays null, and logs show null, unless a
	 * request is given and the dump-on-error setting is positive.
	 */
	String reqDtoStr = null;
        
	public DataRequestTask(ByteBuffer byteBuffer) {

		this.byteBuffer = byteBuffer;
	}

	/**
	 * Gson serializes the request once, here at construction, so that logging on a later failure
	 * does not depend on the request object.
	 */
	public DataRequestTask(ByteBuffer byteBuffer, BaseRequest req) {

		this.byteBuffer = byteBuffer;
		int dumpReqOnError = TSDBSocketConfiguration.getDumpReqOnError();
		if(req != null && dumpReqOnError > 0) {
                    reqDtoStr = new Gson().toJson(req);
		}
	}

	public DataRequestTask(ByteBuffer byteBuffer, int max_retry, long recovery_timeout) {

		this.byteBuffer = byteBuffer;
		maxRetry = max_retry;
		recovery_timeout_msec = recovery_timeout;
	}

	public DataRequestTask(ByteBuffer byteBuffer, int max_retry, long recovery_timeout, BaseRequest req) {

		this.byteBuffer = byteBuffer;
		maxRetry = max_retry;
		recovery_timeout_msec = recovery_timeout;
		int dumpReqOnError = TSDBSocketConfiguration.getDumpReqOnError();
		if(req != null && dumpReqOnError > 0) {
                    reqDtoStr = new Gson().toJson(req);
		}
	}

	@Override
	public ByteBuffer call() throws Exception {
		return readData();
	}

	/**
	 * Each pass of the do/while is one attempt. Control leaves either with a reply buffer or by
	 * throwing. The socket from the last pass goes back in the outer finally, unless the
	 * error-reply branch has already returned it.
	 */
	private ByteBuffer readData() {
                byte[] result = null;
		SocketHelper socketHelper = null;
                SocketClient clientSock = null;
	    ByteBuffer repBuffer = null;
	    boolean reTry = false;
		int intialCount = 0;
		// One retry clock is shared by all failure kinds. It sums sleep intervals, not wall time.
		long elapsed_msec = 0;

	    try { 
                    do {
			if(log.isDebugEnabled()) {
                    	log.debug("readData method called...");
                    }
						
			//Create socket connection
			try {
			    reTry = false;
			    // A socket of an earlier attempt is already invalidated or returned.
			    clientSock = null;
			    socketHelper = TSDBUtils.getSocketHelper();
			    clientSock = socketHelper.getSocket();
			    if(clientSock == null) {
					if (log.isDebugEnabled())
					    log.debug("TSDB Connection not created.");

					// The interval is charged before checkRetry, so the budget check counts this
					// attempt. With 1000 ms sleeps and a 5000 ms budget, failures at 1000 through
					// 5000 retry, and the next one, at 6000, stops.
					elapsed_msec += TSDBSocketConfiguration.getConnMaxthreadSleepMs();
					log.error("Error Occured Client connection not establish for code ,110 and httpCode 500"
               				+" sleep time "+TSDBSocketConfiguration.getConnMaxthreadSleepMs() + " recovery_timeout_msec = "+recovery_timeout_msec+" elapsed_msec = "+elapsed_msec+" intialCount = "+intialCount +" maxRetry = "+maxRetry + " for the request = " + reqDtoStr, "");

					reTry = checkRetry(intialCount, elapsed_msec, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, reqDtoStr);
					if(!reTry) {
						// The SocketClientException handler below catches this throw and rethrows
						// it, because its code is neither broken connection nor timeout.
						throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE,
                                            			"Client connection not created.");
					}

				} else {
					// The first int counts the bytes after itself, so adding 4 gives the whole
					// frame: a value of 100 sends 104 bytes.
					int dataMessageSize = byteBuffer.getInt();
					dataMessageSize += 4; 
					if(log.isDebugEnabled()) {
		                		log.debug("Connection created with Request message data Size: {}..", dataMessageSize);
                    		}
					byte[] bytes_req = new byte[dataMessageSize];
					//	Position ByteBuffer to start position 0 
					byteBuffer.position(0);
					byteBuffer.get(bytes_req, 0, bytes_req.length);

					if (log.isDebugEnabled())
					    log.debug("Bytebuffer Position after reading data from ByteBuffer before sending it to TSDB, position :{}", byteBuffer.position());

				//	Send the data 
                    			result = clientSock.execute(bytes_req);
		            	repBuffer = ByteBuffer.wrap(result);
		            	if(log.isDebugEnabled()) {
					log.debug("ByteBuffer Size recieved Before Decompressiion: {}", repBuffer.limit());
				}

				// Reply header fields are little-endian, and the buffer handed back keeps this
				// order.
				repBuffer.order(ByteOrder.LITTLE_ENDIAN);

           			// The size is at bytes 0–3 and the opcode at 4–5. The flag is read by absolute
           			// index 7, which does not move the position. A reply shorter than 8 bytes
           			// throws here and becomes a parse error in the RuntimeException handler.
           			int respMessageSize = repBuffer.getInt();
				short opCode = repBuffer.getShort();
				byte respCompressFlag = repBuffer.get(7);
				repBuffer.position(0);

           			if(log.isDebugEnabled()) {
		        		log.debug("respMessageSize: {}, respCompressFlag : {} , opCode:{}", respMessageSize, respCompressFlag, opCode);
		        	}

				// Error response: check whether TSDB reports recovery in progress
				if(opCode == TSDBErrorCode.TSDB_QUERY_ERROR_OP_CODE) {
						try {
							// The error code is the int at bytes 40–43 and the HTTP code the short
							// at 44–45.
							repBuffer.position(repBuffer.position() + 40);
							int code =  repBuffer.getInt();
							short httpCode =  repBuffer.getShort();
							repBuffer.position(0);
							// && binds tighter than ||, so either matching pair (recovery in
							// progress, or connection error) leads to a retry. Any other error
							// reply keeps reTry false and is returned to the caller as data.
							if(code == TSDBErrorCode.TSDB_RECOVERY_IN_PROGRESS_CODE && httpCode == TSDBErrorCode.TSDB_RECOVERY_IN_PROGRESS_HTTPCODE || code == TSDBErrorCode.TSDB_CONNECTION_ERROR_CODE && httpCode == TSDBErrorCode.TSDB_CONNECTION_ERROR_HTTPCODE)
							{
								elapsed_msec += TSDBSocketConfiguration.getConnMaxthreadSleepMs();
								log.error("Error Occured from TSDB related to recovery mode  ," + opCode + " opcode sent by TSDB " + " and httpCode "+ httpCode 
						       				+ " sleep time "+TSDBSocketConfiguration.getConnMaxthreadSleepMs() + " recovery_timeout_msec = "+recovery_timeout_msec+" elapsed_msec = "+elapsed_msec+" intialCount = "+intialCount + " maxRetry = "+maxRetry+" for the request = " + reqDtoStr, "");
								reTry = checkRetry(intialCount, elapsed_msec, code, reqDtoStr);
							}
						} catch(Exception e) {
							log.error("Error Occured from TSDB related to recovery mode  ," + opCode 
						       			+ " sleep time "+TSDBSocketConfiguration.getConnMaxthreadSleepMs() + " recovery_timeout_msec = "+recovery_timeout_msec+" elapsed_msec = "+elapsed_msec+" intialCount = "+intialCount+" maxRetry = "+maxRetry+" for the request = " + reqDtoStr, "");
							log.error("Exception occured during checking for Recovery progress  ", e);
						} finally {
							// The socket is handed back whatever the code. socketHelper is then
							// nulled so the outer finally does not return it a second time, and
							// the next pass borrows a new one.
							if(socketHelper != null) {
								socketHelper.logStatus();
								try { socketHelper.returnSocket(clientSock); } catch(Exception e) {}
                                                                socketHelper.logStatus();
                                                                socketHelper = null;
                                                        }
						}
				}

				// Compressed response: keep the 32-byte header and decompress the payload
				if(respCompressFlag > 0) {
					// Bit 0x08 of the flag marks a compressed payload; other nonzero flags leave
					// the reply as received.
					if ((respCompressFlag & 8) == 8) {

							int responseMsgSize = repBuffer.getInt();
							// The size field plus 4 is the frame length, and minus the 32-byte
							// header it gives the compressed length. A field of 132 gives 136
							// bytes, of which 104 are compressed.
							responseMsgSize += 4;
							repBuffer.position(0);
							byte[] messageHeader = new byte[32];
							repBuffer.get(messageHeader, 0, messageHeader.length);
							byte[] compressedArray = null;
							byte[] uncomressedLZ4ByteBuffer = null;
							compressedArray = new byte[responseMsgSize - messageHeader.length];
							if(log.isDebugEnabled()) {
                            					log.debug("compressedArray:{}", compressedArray.length);
                        				}
							repBuffer.get(compressedArray, 0, compressedArray.length);
							uncomressedLZ4ByteBuffer = TSDBUtils.uncomressedLZ4ByteBuffer(compressedArray);
							if(log.isDebugEnabled()) {
                            					log.debug("uncomressedLZ4ByteBuffer: {}", uncomressedLZ4ByteBuffer);
                        				}
							// The rebuilt buffer keeps the original header bytes, size field
							// included, and places the decompressed payload at offset 32.
							byte[] finalArray = new byte[messageHeader.length+uncomressedLZ4ByteBuffer.length];
							System.arraycopy( messageHeader, 0, finalArray, 0, messageHeader.length );
							System.arraycopy( uncomressedLZ4ByteBuffer, 0, finalArray, 32, uncomressedLZ4ByteBuffer.length );
							repBuffer = ByteBuffer.wrap(finalArray);
							repBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        			}
				}
			}
			} catch(SocketClientException ioe) {
				log.error("Socket Error Occured for the request = " + reqDtoStr, ioe);
				// clientSock is null here when the throw came from the no-socket path.
				if(socketHelper != null)
					socketHelper.invalidateObject(clientSock);	
				log.error("SocketClientException occured with Error code= " + ioe.getCode() 
									+ " , for the request = " + reqDtoStr, ioe);
				// Code 111, a broken connection, is retried after one sleep while the elapsed time
				// is within the budget; each attempt adds one sleep interval to it.
				if((ioe.getCode() == TSDBErrorCode.CONNECTION_BROKEN_CODE) && (elapsed_msec <= recovery_timeout_msec)) {
					elapsed_msec += TSDBSocketConfiguration.getConnMaxthreadSleepMs();
					try {
						log.error("Either connection broken error occuered or Recovery in progress with code= " + ioe.getCode()
				 	          		+"  elapsed_msec=" + elapsed_msec + " recovery_timeout_msec="+recovery_timeout_msec + " , for the request = " + reqDtoStr, "");
						Thread.sleep(TSDBSocketConfiguration.getConnMaxthreadSleepMs());
					}catch(InterruptedException e) {
						// Interrupted: keep the status and give up instead of retrying.
						Thread.currentThread().interrupt();
						throw ioe;
					}
					reTry = true;
					// Rewind so the next pass rereads the length field and resends from byte 0.
					byteBuffer.position(0);
				} else {
					 // Timeouts come from SocketClient's SocketTimeoutException mapping and are
					 // never retried.
					 if(ioe.getCode() == TSDBErrorCode.CONNECTION_TIMEOUT_CODE) {
						log.error("Connection time out error occuered with code= " + ioe.getCode() 
						           +"  elapsed_msec=" + elapsed_msec + " recovery_timeout_msec="+recovery_timeout_msec + " , for the request = " + reqDtoStr, "");
						repBuffer = ByteBuffer.allocate(0);	
						reTry = false;
						throw ioe;
					 }

                           		 log.error("Either Max Limit has been reached or no error related to connection broken and recovery with code= " + ioe.getCode() 
                                		+ "  elapsed_msec=" + elapsed_msec + " recovery_timeout_msec=" + recovery_timeout_msec + " , for the request = " + reqDtoStr, "");
					 reTry = false;
					 throw ioe;
				}
			} catch (RuntimeException rte) {
				// This covers unchecked failures such as a buffer underflow while parsing the
				// reply. SocketClientException is handled by the earlier catch.
				log.error("RuntimeException Error Occured for the request = " + reqDtoStr, rte);
				// Once a socket is borrowed, the failure is in its reply: drop the socket and say so.
				if(clientSock != null) {
					if(socketHelper != null)
						socketHelper.invalidateObject(clientSock);
					throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "error whlie reading data in thread: " + rte.getMessage(), rte);
				}
				// No socket was borrowed yet, so the failure came from obtaining one and is
				// reported as connection not established.
				throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_CODE, TSDBErrorCode.CONNECTION_NOT_ESTABLISHED_MESSAGE,
									"Test was not running.", rte);
			} catch (TSDBException ioe) {
				log.error("TSDBException Error Occured for the request = " + reqDtoStr, ioe);
                    		// The exception is rewrapped with its HTTP code, code and both
                    		// messages, and is not retried.
                    		throw new SocketClientException(ioe.getHttpCode(), ioe.getCode(), ioe.getMessage(), 
							ioe.getDetailedMessage(), ioe);
			} catch (Exception e) {
				log.error("Exception Occured ... for the request = " + reqDtoStr, e);
				// Any other exception drops the socket and is reported as a parse error.
				if(socketHelper != null)
					socketHelper.invalidateObject(clientSock);
				throw new SocketClientException(TSDBErrorCode.HTTP_CODE_500, TSDBErrorCode.TSDB_RESPONSE_PARSE_CODE, TSDBErrorCode.TSDB_RESPONSE_PARSE_MESSAGE, "error whlie reading data in thread: " + e.getMessage(), e);
			}
		  } while (reTry == true);

		} finally {
			if(socketHelper != null) {
                                socketHelper.logStatus();
                                // returnSocket errors are swallowed so that they cannot replace
                                // the result or an exception already in flight.
                                try { socketHelper.returnSocket(clientSock); } catch(Exception e) {}
                                socketHelper.logStatus();
                        }
                }
		// The buffer is at position 0 and little-endian. It holds the raw reply, an error reply
		// that was not retried, or the rebuilt decompressed reply.
		return repBuffer;
	    }

	/**
	 * Returns true after sleeping one interval and rewinding the request buffer, so the next
	 * attempt resends the whole message. Returns false once elapsed_msec passes the budget, or when
	 * interrupted while sleeping, and the caller decides what to throw.
	 */
	private boolean checkRetry (int intialCount, long elapsed_msec,  int code, String reqDto)	 {	
		boolean reTry  = false;

		// At equality the attempt still retries: elapsed 5000 with a 5000 ms budget returns true.
		if (elapsed_msec <= recovery_timeout_msec) {
				try{
					Thread.sleep(TSDBSocketConfiguration.getConnMaxthreadSleepMs());
				}catch(InterruptedException e) {
					// Interrupted: keep the status and stop retrying.
					Thread.currentThread().interrupt();
					return false;
				}catch(Exception e) {}
				reTry = true;
				byteBuffer.position(0);
		} else {
			reTry = false;
	        	log.error("Either Max Limit has been reached or no error related to Recovery progress with "+ " code= "+ code 
				    +"  elapsed_msec=" + elapsed_msec + " recovery_timeout_msec="+recovery_timeout_msec + " , for the request = " + reqDto, "");
		}
                return reTry;
	}
}
