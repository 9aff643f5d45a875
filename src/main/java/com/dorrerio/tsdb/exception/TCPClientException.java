/*
 * Checked exception holding an HTTP status, a numeric code, a message and a detailed message, each
 * fixed at construction.
 */
package com.dorrerio.tsdb.exception;

public class TCPClientException  extends Exception {

  private static final long serialVersionUID = 1L;
  private final int httpCode;
  private final int code;
  private final String message;
  private final String detailedMessage;

  public TCPClientException(int httpCode, int code, String message, String detailedMessage, Throwable ex) {
    // Only the cause reaches the superclass here, so Throwable's own message would be taken from
    // the cause. Because getMessage is overridden, it still returns the message passed in.
    super(ex);
    this.httpCode = httpCode;
    this.code = code;
    this.message = message;
    this.detailedMessage = detailedMessage;
  }

  public TCPClientException(int httpCode, int code, String message, String detailedMessage) {
    super(message);
    this.httpCode = httpCode;
    this.code = code;
    this.message = message;
    this.detailedMessage = detailedMessage;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public int getCode() {
    return code;
  }
  
  public String getMessage() {
	  return message;
	}

  public String getDetailedMessage() {
    return detailedMessage;
  }

}
