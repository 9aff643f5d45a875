/*
 * Opens a pooled MongoDB client from the connection settings inherited from DBManager and hands
 * out the configured database from it. initializeMongoDBManager must run first: it builds the
 * client from Host, Port, credentials and pool sizes and stores it in connectionObject, or records
 * the failure in initFailure. getDBConnection then checks the client by starting and closing a
 * session before returning the DB_Name database, and getRepository returns the inherited crudRepo.
 */
package com.dorrerio.configdb.dbManagerImpl;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManager;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.mongodb.Block;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterSettings;
import com.mongodb.connection.ConnectionPoolSettings;
import com.mongodb.connection.ServerSettings;
import com.mongodb.connection.SocketSettings;
import com.mongodb.connection.SslSettings;
import com.mongodb.session.ClientSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements MongoDB
 *
 */
public class MongoDBManager extends DBManager {

  /**
   * Log output from this class goes under the DBManagerFactory logger name, so its levels are set
   * there.
   */
  private static final Logger logger = LogManager.getLogger(DBManagerFactory.class);

  /** Why initializeMongoDBManager created no client, for getDBConnection to report. */
  private Exception initFailure;

  /**
   * Returns the database named DB_Name from the pooled client in connectionObject, so
   * initializeMongoDBManager must have set a MongoClient there first, else its failure is thrown as
   * the cause. The session is closed again; any failure is logged and rethrown to the caller.
   */
  @Override
  public MongoDatabase getDBConnection() throws Exception {

    // Declared outside the try so the catch block can close a session opened before the failure.
    ClientSession mongoClientSession = null;
    try {
      if (connectionObject == null) {
        // If initializeMongoDBManager was never called, initFailure is null and the exception
        // carries no cause.
        throw new IllegalStateException("No Mongo DB connection pool object", initFailure);
      }
      logger.debug("Going to create a db session from connection pool.");
      // Starting a session and closing it right away acts as a check that the pool can reach the
      // server; the session is not used for the returned database.
      mongoClientSession = ((MongoClient) connectionObject).startSession();
      logger.debug("Mongo Client session created successfully.");
      mongoClientSession.close();
      return ((MongoClient) connectionObject).getDatabase(DB_Name);

    } catch (Exception e) {
      logger.error("Exception in creating Mongo DB Client session. Exception = ", e);
      if (mongoClientSession != null) {
        logger.error("Going to close MongoClient session");
        mongoClientSession.close();
      }
      throw e;
    }
  }

  @Override
  public CrudRepository getRepository() {
    // crudRepo is inherited from DBManager and not assigned in this class.
    return crudRepo;
  }

  /**
   * This method initialize MongoDB Manager
   */
  public void initializeMongoDBManager() {
    try {
      logger.info("Host: {} and Port: {} ", Host, Port);

      ConnectionString conn = new ConnectionString("mongodb://" + Host + ":" + Port);
      logger.info("Connection string = {}", conn.toString());

      // Credentials are authenticated against Auth_DB, not DB_Name; a null password throws here
      // and ends up in initFailure.
      MongoCredential adminDBCredential = MongoCredential.createCredential(userName, Auth_DB, password.toCharArray());

      // Each Block below copies the connection string's options into one section of the client
      // settings.
      Block<ClusterSettings.Builder> clusterSettings = new Block<ClusterSettings.Builder>() {
        @Override
        public void apply(ClusterSettings.Builder clusteSettingBuilder) {
          clusteSettingBuilder.applyConnectionString(conn);
        }
      };

      Block<ConnectionPoolSettings.Builder> connectionPoolSettings = new Block<ConnectionPoolSettings.Builder>() {

        @Override
        public void apply(ConnectionPoolSettings.Builder connPoolBuilder) {
          // maxSize and minSize are applied after the connection string, so MaxPoolSize and
          // MinPoolSize win over any pool options it carries.
          connPoolBuilder.applyConnectionString(conn).maxSize(MaxPoolSize).minSize(MinPoolSize);
        }
      };

      Block<ServerSettings.Builder> serverSettings = new Block<ServerSettings.Builder>() {

        @Override
        public void apply(ServerSettings.Builder serverSettingsBuilder) {
          serverSettingsBuilder.applyConnectionString(conn);
        }
      };

      Block<SslSettings.Builder> sslSettings = new Block<SslSettings.Builder>() {

        @Override
        public void apply(SslSettings.Builder sslSettingsBuilder) {
          sslSettingsBuilder.applyConnectionString(conn);
        }
      };

      Block<SocketSettings.Builder> socketSettings = new Block<SocketSettings.Builder>() {

        @Override
        public void apply(SocketSettings.Builder socketSettingsBuilder) {
          socketSettingsBuilder.applyConnectionString(conn);
        }
      };

      MongoClientSettings.Builder builder = MongoClientSettings.builder()
          .applyToClusterSettings(clusterSettings)
          .applyToConnectionPoolSettings(connectionPoolSettings)
          .applyToServerSettings(serverSettings)
          .applyToSslSettings(sslSettings)
          .applyToSocketSettings(socketSettings);

      // Set separately because the connection string holds no credentials.
      builder.credential(adminDBCredential);

      // Only reached when every step above succeeded. On any exception the error is logged and kept
      // for getDBConnection, and connectionObject keeps whatever value it had.
      connectionObject = MongoClients.create(builder.build());

    } catch (Exception e) {
      logger.error("Exception occur while creating Mongo DB connection pool object. Exception = ", e);
      // Kept so getDBConnection can attach it as the cause when connectionObject is still null.
      initFailure = e;
    }
  }
}
