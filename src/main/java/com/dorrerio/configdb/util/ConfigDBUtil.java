/*
 * Resolves the working directory once and caches it in the static workPath, and derives a
 * controller name from its last path segment.
 */
package com.dorrerio.configdb.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigDBUtil {

  private static final Logger logger = LogManager.getLogger(ConfigDBUtil.class);
  public static String workPath;

  public static String getWorkPath() {
    try {
      if (workPath != null) {
        return workPath;
      }
      String osname = System.getProperty("os.name").trim().toLowerCase();
      workPath = System.getProperty("NS_WDIR");
      // Lookup order is the NS_WDIR system property, then the NS_WDIR environment variable, then a
      // fixed default by operating system.
      if (workPath == null) {
        workPath = System.getenv("NS_WDIR");
        if (workPath != null) {
          return workPath;
        }
        if (osname.startsWith("win")) {
          workPath = "C:/home/appuser/work";
        } else {
          workPath = "/home/appuser/work";
        }
      }
      return workPath;
    } catch (Exception e) {
      logger.error("Exception Occurred Reason :", e);
    }
    return workPath;
  }

  public static String getControllerName() {
    try {
      // Split on / only: /home/appuser/work gives work, and a path of just / gives no segments, so
      // the index throws and work is returned.
      String[] strArr = getWorkPath().split("/");
      String controllerName = strArr[strArr.length-1];
      return controllerName;

    } catch (Exception e) {
      logger.error("Exception Occurred Reason :", e);
    }
    return "work";
  }


}
