/*
 * Re-reads the TSDB port from the configured port file and stores it for later connections. If
 * reading fails, setPort is never reached, so the old port stays and the error is only logged.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PortReaderTask implements Runnable {
  private static final Logger log = LogManager.getLogger(PortReaderTask.class);

  @Override
  public void run() {
    try {
      if (log.isDebugEnabled()) {
        log.debug("Reading the file port from file");
      }
      TSDBSocketConfiguration.setPort(
              TSDBSocketConfiguration.getPortFromFile(TSDBSocketConfiguration.getPortFilePath(),
                      "TSDBQuery"));
      if (log.isDebugEnabled()) {
        log.debug("retrying to make the connection again with TSDB now TSDB port is : {}",
                TSDBSocketConfiguration.getPort());
      }
    } catch (Exception ex) {
      // The exception is logged and not rethrown, so the executor thread sees normal completion.
      log.error("Exception occurred - {}", ex);
    }
  }
}
