/*
 * Checked exception the handlers throw for request and response failures. It pairs an HTTP status
 * (400 for validation and 500 for parse errors in the handlers shown) with an error code, a
 * message and a detailed message.
 */
package com.dorrerio.tsdb.exception;

public class TSDBException extends Exception {

  private static final long serialVersionUID = 1L;
  private final int httpCode;
  private final int code;
  private final String message;
  private final String detailedMessage;

  public TSDBException(int httpCode, int code, String message, String detailedMessage, Throwable ex) {
    super(message, ex);
    this.httpCode = httpCode;
    this.code = code;
    this.message = message;
    this.detailedMessage = detailedMessage;
  }

  public TSDBException(int httpCode, int code, String message, String detailedMessage) {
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
  
  /**
   * Returns the stored field rather than Throwable's message, although both hold the same value
   * here.
   */
  public String getMessage() {
	  return message;
	}

  public String getDetailedMessage() {
    return detailedMessage;
  }

}
