/*
 * Unchecked exception that carries an HTTP status, a numeric error code, a short message and a
 * detailed message. Both constructors pass the message to RuntimeException, and getMessage returns
 * the stored copy.
 */
package com.dorrerio.tsdb.exception;

public class SocketClientException extends RuntimeException {

  private static final long serialVersionUID = 1L;
  private final int httpCode;
  private final int code;
  private final String message;
  private final String detailedMessage;

  public SocketClientException(int httpCode, int code, String message, String detailedMessage, Throwable ex) {
    super(message, ex);
    this.httpCode = httpCode;
    this.code = code;
    this.message = message;
    this.detailedMessage = detailedMessage;
  }

  public SocketClientException(int httpCode, int code, String message, String detailedMessage) {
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
   * Overrides Throwable.getMessage to return the value given at construction, which may be null.
   */
  public String getMessage() {
    return message;
  }

  public String getDetailedMessage() {
    return detailedMessage;
  }


}
