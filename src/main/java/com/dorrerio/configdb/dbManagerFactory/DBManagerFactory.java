/*
 * Builds the single MongoDBManager lazily: settings go into its protected fields, the manager is
 * initialised, and a CrudRepository bound to it is attached before the instance is stored. Every
 * later call returns the stored instance. loadSettings reads one properties source, with defaults
 * filled in per key by getDBManagerInstance.
 */
package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerImpl.MongoDBManager;
import com.dorrerio.configdb.util.ConfigDBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds the one config store manager of the process. Its settings come from
 * $NS_WDIR/webapps/sys/configdb.properties, else from configdb.properties on the classpath. Called
 * from static initialisers, so a failure is logged and never thrown.
 */
public class DBManagerFactory {

    private static final Logger logger = LogManager.getLogger(DBManagerFactory.class);

    static final String SETTINGS = "configdb.properties";

    /**
     * Assigned only after settings, initialisation and repository are in place, so no caller
     * receives a half-built manager.
     */
    private static MongoDBManager instance;

    private DBManagerFactory() {}

    /**
     * synchronized makes concurrent first calls build exactly one manager.
     */
    public static synchronized DBManager getDBManagerInstance() {
        if (instance == null) {
            MongoDBManager manager = new MongoDBManager();
            try {
                Properties settings = loadSettings();
                // With an empty settings source the manager gets localhost:27017, auth database
                // admin, pool sizes 0 to 10, and null user, password and database name.
                manager.Host = settings.getProperty("configdb.host", "localhost");
                // trim tolerates surrounding spaces; a non-numeric value throws
                // NumberFormatException, caught below, so fields after it keep Java defaults (0 or
                // null) while earlier ones stay set.
                manager.Port = Integer.parseInt(settings.getProperty("configdb.port", "27017").trim());
                manager.userName = settings.getProperty("configdb.userName");
                manager.password = settings.getProperty("configdb.password");
                manager.Auth_DB = settings.getProperty("configdb.authDB", "admin");
                manager.DB_Name = settings.getProperty("configdb.dbName");
                manager.MaxPoolSize = Integer.parseInt(settings.getProperty("configdb.maxPoolSize", "10").trim());
                manager.MinPoolSize = Integer.parseInt(settings.getProperty("configdb.minPoolSize", "0").trim());
            } catch (Exception e) {
                logger.error("Unable to read the config store settings", e);
            }
            // Runs even when reading the settings failed, so a manager is always returned.
            manager.initializeMongoDBManager();
            manager.crudRepo = new CrudRepository(manager);
            instance = manager;
        }
        return instance;
    }

    private static Properties loadSettings() throws Exception {
        Properties settings = new Properties();
        File file = new File(ConfigDBUtil.getWorkPath() + "/webapps/sys/" + SETTINGS);
        // The file takes precedence over the classpath resource; with neither, the stream is null,
        // try-with-resources skips closing it, and the settings stay empty.
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : DBManagerFactory.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                settings.load(in);
            }
        }
        logger.info("Config store settings read from {}", file.isFile() ? file : "the classpath");
        return settings;
    }
}
