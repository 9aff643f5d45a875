/*
 * Loads the TSDB socket-client settings once, in a static initializer, into static fields that
 * callers read through static getters and a few setters. The "application" resource bundle is
 * looked up first in webapps/sys under the NS_WDIR environment variable, then on the class path.
 * Each key is parsed in its own try block, so a missing or malformed key only logs and leaves that
 * field at a default or at zero. The query port is read from the first line of a port file, and
 * helper methods read other port files and a test run number from config.ini.
 */
package com.dorrerio.tsdb.commons.pool.socket;

import com.dorrerio.tsdb.util.TSDBConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TSDBSocketConfiguration {

  private static final Logger log = LogManager.getLogger(SocketClient.class);

  /**
   * Shared single-thread pool; the cast holds because Executors.newFixedThreadPool builds a
   * ThreadPoolExecutor.
   */
  public static ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

  private static ResourceBundle rb;
  private static String hostAddress = "127.0.0.1";
  private static int port;
  private static int totalExecutorThreads;
  private static int maxConnections = 1;
  private static int timeoutInMS;
  private static int maxConnRetry;
  private static long connMaxthreadSleepMs;
  public static boolean SUBJECT_FIELD_2_BYTES;
  private static int bufferSize;
  private static int dumpReqOnError;
  /**
   * Starts at the default constant and is reset to it when the bufferSizeDivider key is absent or
   * not an integer.
   */
  private static int bufferSizeDivider = TSDBConstant.BUFFER_SIZE_DIVIDER_DEFAULT_VALUE;
  static {
    // If NS_WDIR is unset, path is null and the directory becomes "null/webapps/sys/", so the
    // lookup fails and falls through to the class path.
    String path = System.getenv().get("NS_WDIR");
    if (log.isDebugEnabled()) {log.debug("application path :{}", path);}
    String pathname = path + "/" + "webapps/sys/";
    File file = new File(pathname);
    URL url = null;
    try {
      url = file.toURI().toURL();
      URL[] urls = new URL[] {url};
      ClassLoader loader = new URLClassLoader(urls);
      // A missing bundle throws here and is caught, leaving rb null so that the class-path lookup
      // below runs.
      rb = ResourceBundle.getBundle("application", Locale.getDefault(), loader);
      if (log.isDebugEnabled()) {log.debug("config file finds in {}", pathname);}
    } catch (Exception e) {
      log.error("Exception in finding config file in " + pathname + " so loading it from TSDB: ",
              (e.getCause() == null) ? e : e.getCause());
    }

    if (rb == null) {
      log.info("config file not find in {} so loading it from TSDB.", pathname);
      // This lookup is outside any try block, so a missing bundle here fails class initialization.
      rb = ResourceBundle.getBundle("application");
    }

    try {
      // On a missing or non-integer value, maxConnections keeps its initial value of 1.
      maxConnections = Integer.parseInt(rb.getString("tsdb.server.maxcon"));
    } catch (Exception e) {
      log.error("TSDB max connection keyword tsdb.server.maxcon  not found in application.properties file");
    }
    try {
      // totalExecutorThreads has no fallback, so a missing key leaves it at 0.
      totalExecutorThreads = Integer.parseInt(rb.getString("tsdb.executor.maxthreads"));
    } catch (Exception e) {
      log.error("TSDB totalExecutorThreads keyword tsdb.executor.maxthreads  not found in application.properties file");
    }
    
    try {
      setBufferSizeDivider(Integer.parseInt(rb.getString("bufferSizeDivider"))) ;
    } catch (Exception e) {
      log.error("TSDB bufferSizeDivider keyword not found in application.properties file");
   setBufferSizeDivider(TSDBConstant.BUFFER_SIZE_DIVIDER_DEFAULT_VALUE) ;
  }
    
    
    try {
      // timeoutInMS also has no fallback and stays 0 when the key is missing.
      timeoutInMS = Integer.parseInt(rb.getString("tsdb.server.timeoutinms"));
    } catch (Exception e) {
      log.error("TSDB timeoutInMS keyword tsdb.server.timeoutinms  not found in application.properties file");
    }

    try {
      connMaxthreadSleepMs = Long.parseLong(rb.getString("tsdb.server.con.sleep_ms"));
    } catch (Exception e) {
      log.error("TSDB connMaxthreadSleepMs keyword tsdb.server.con.sleep_ms not found in application.properties file");
      connMaxthreadSleepMs = 1000;
    }

    try {
      maxConnRetry = Integer.parseInt(rb.getString("tsdb.server.con.maxconn.retry"));
    } catch (Exception e) {
      log.error("TSDB maxConnRetry keyword tsdb.server.con.maxconn.retry not found in application.properties file");
      maxConnRetry = 10;
    }

    // Boolean.parseBoolean does not throw, so any value other than "true" (ignoring case) gives
    // false; the default of true applies only when the key is absent.
    try {
      // By default this will be true and will be handled as 2 byte
      SUBJECT_FIELD_2_BYTES = Boolean.parseBoolean(rb.getString("SUBJECT_FIELD_2_BYTES"));
    } catch (Exception e) {
      log.error(
              "Keyword SUBJECT_FIELD_2_BYTES not found in application.properties file so setting its default value which is true");
      SUBJECT_FIELD_2_BYTES = true;
    }

    try {
      dumpReqOnError = Integer.parseInt(rb.getString("tsdb.server.dumpReqOnError"));
    } catch (Exception e) {
      log.error(
              "TSDB dumpReqOnError keyword tsdb.server.dumpReqOnError not found in application.properties file so setting its default value which is 0");
      dumpReqOnError = 0;
    }

    try {
      // Values are trimmed and raised to a floor of 64000, so " 32768 " becomes 64000 and "128000"
      // stays 128000; a missing or unparseable value also gives 64000.
      String keyValue = rb.getString("tsdb.server.buffersize");
      if (keyValue != null) {
        bufferSize = Integer.parseInt(keyValue.trim());
        if (bufferSize < 64000) {
          bufferSize = 64000;
        }
      } else {
        log.error(
                "TSDB bufferSize keyword TSDB_SERVER_BUFFER_SIZE(tsdb.server.buffersize) not found in application.properties file");
        bufferSize = 64000;
      }
    } catch (Exception e) {
      log.error(
              "TSDB bufferSize keyword TSDB_SERVER_BUFFER_SIZE(tsdb.server.buffersize) not found in application.properties file");
      bufferSize = 64000;
    }

    // Ends up as -1 when the .port file is missing, empty, unreadable or not an integer.
    port = getPortFromFile(getPortFilePath(), "TSDBQuery");
    if (log.isDebugEnabled()) {log.debug("TSDB port file path  :{}", port);}

    if (log.isDebugEnabled()) {log.debug("hostAddress: {}, port:{}, maxConnections:{}, totalExecutorThreads:{}, timeoutInMS:{}",
            hostAddress, port, maxConnections, totalExecutorThreads, timeoutInMS);}
  }

  private TSDBSocketConfiguration() {
    //This class cannot be instantiated
    throw new IllegalAccessError("TSDBSocketConfiguration class cannot be instantiated.");
  }

  static String getPortFilePath() {
    return (System.getenv().get("NS_WDIR") + "/" + "QueryHead/" + ".port");
  }

  /**
   * Reads the port for one test run, e.g. testRunNum 1234 reads
   * $NS_WDIR/webapps/logs/TR1234/.ports/CavMainQueryPort; -1 means the read failed and has already
   * been logged.
   */
  public static int getCavMainPort(int testRunNum) {
    String path = System.getenv("NS_WDIR") + "/webapps/logs/TR" + testRunNum +
                  "/.ports/CavMainQueryPort";
    if (log.isDebugEnabled())
      log.debug("CavMainQueryPort file path - {}", path);

    int port = getPortFromFile(path, "CavMainQueryPort");
    if (port == -1) {//check for port availablity
       log.error("Failed to retrieve CavMainQueryPort from file: {}", path);
    }
    return port;

  }

  /**
   * Only the first line is used, trimmed; each failure (missing file, empty file, I/O error,
   * non-integer text) is logged and returns -1, and no exception reaches the caller.
   */
  public static int getPortFromFile(String path, String portType) {
    int port = -1;
    File file = new File(path);

    if (log.isDebugEnabled())
      log.debug("{} port file path - {}", portType, path);

    if (file.exists()) {
      try (BufferedReader br = new BufferedReader(new FileReader(file))) {
        String val = br.readLine();

        if (val != null) {
          val = val.trim();

          if (log.isDebugEnabled())
            log.debug("{} port from query head .port file - {}", portType, val);

          port = Integer.parseInt(val);
          log.info("{} port from TR file - {}", portType, val);
        } else {
          log.warn("Port file is empty: {}", path);
        }
      } catch (FileNotFoundException e) {
        log.error("File not found at path - {}", path, e);
      } catch (IOException e) {
        log.error("IOException occurred while reading port file - {}", path, e);
      } catch (NumberFormatException e) {
        log.error("Failed to parse port number from file - {}", path, e);
      }
    } else {
      log.error("{} Port file does not exist at path - {}", portType, path);
    }

    return port;
  }

  /**
   * path is the working directory root, and the properties are read from
   * path/webapps/sys/config.ini.
   */
  public static String getTestRunNumber(String path) {
    try {
      Properties configProp = null;
      configProp = new Properties();
      String configPath = path + "/" + "webapps/sys/" + "config.ini";
      File configFile = new File(configPath);
      try (FileInputStream in = new FileInputStream(configFile)) {
        configProp.load(in);
      }
      String value = "-1";
      // getProperty returns null when nde.testRunNum is absent, so callers can get null as well as
      // "-1", which is returned only when loading throws.
      value = configProp.getProperty("nde.testRunNum");
      return value;
    } catch (Exception ex) {
      log.error("exception in getting test run number - {}", ex);
      return "-1";
    }
  }

  public static String getHostAddress() {
    return hostAddress;
  }

  public static int getPort() {
    return port;
  }

  /**
   * Overrides the port read from the .port file during class initialization.
   */
  public static void setPort(int port) {
    TSDBSocketConfiguration.port = port;
  }

  public static int getTotalExecutorThreads() {
    return totalExecutorThreads;
  }
  
  
  public static int getMaxConnections() {
    return maxConnections;
  }

  public static int getTimeoutInMS() {
    return timeoutInMS;
  }

  public static int getMaxConnRetry() {
    return maxConnRetry;
  }

  public static void setMaxConnRetry(int maxConnRetry) {
    TSDBSocketConfiguration.maxConnRetry = maxConnRetry;
  }

  public static long getConnMaxthreadSleepMs() {
    return connMaxthreadSleepMs;
  }

  public static void setConnMaxthreadSleepMs(long connMaxthreadSleepMs) {
    TSDBSocketConfiguration.connMaxthreadSleepMs = connMaxthreadSleepMs;
  }


  public static int getBufferSize() {
    return bufferSize;
  }

  public static void setBufferSize(int bufferSize) {
    TSDBSocketConfiguration.bufferSize = bufferSize;
  }

  public static int getDumpReqOnError() {
    return dumpReqOnError;
  }

  public static void setDumpReqOnError(int dumpReqOnError) {
    TSDBSocketConfiguration.dumpReqOnError = dumpReqOnError;
  }

  public static int getBufferSizeDivider() {
    return bufferSizeDivider;
  }
  
  public static void setBufferSizeDivider(int bufferSizeDivider) {
    TSDBSocketConfiguration.bufferSizeDivider = bufferSizeDivider;
  }
  
}
