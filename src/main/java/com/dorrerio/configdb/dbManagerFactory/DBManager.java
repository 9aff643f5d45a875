/*
 * Holds the connection settings that DBManagerFactory writes into its protected fields, plus the
 * pooled client and the CrudRepository bound to this manager.
 */
package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.mongodb.client.MongoDatabase;

/**
 * Settings and state of a config store manager; DBManagerFactory fills the settings.
 */
public abstract class DBManager {

    protected String Host;
    protected int Port;
    protected String userName;
    protected String password;
    protected String Auth_DB;
    protected String DB_Name;
    protected int MaxPoolSize;
    protected int MinPoolSize;

    /** The pooled client, once the manager is initialised. */
    protected Object connectionObject;
    /**
     * Assigned by DBManagerFactory only after initializeMongoDBManager, so it is null until then.
     */
    protected CrudRepository crudRepo;

    public abstract MongoDatabase getDBConnection() throws Exception;

    public abstract CrudRepository getRepository();

    public Object getConnectionObject() {
        return connectionObject;
    }
}
