/*
 * Wraps MongoDB collection calls for callers that work with JSON text and JSON-simple objects:
 * each method picks its collection through collection(), runs one driver call and turns the
 * outcome into a reply object instead of throwing. Filters and documents arrive as JSON strings
 * and are parsed to BSON Documents; results go back through Document.toJson and JSONParser. Both
 * update methods share updateDocument, so a plain document is applied as a $set.
 */
package com.dorrerio.configdb.crudFactory;

import com.dorrerio.configdb.dbManagerFactory.DBManager;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.result.UpdateResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Reads and writes config documents in the manager's database (or the one named by dbName). Documents
 * come back as JSON-simple objects with "_id" as {"$oid": ...}; an insert or update answers
 * {"status":true,...} with the id as a plain string. Any failure answers {"status":false,"msg":...},
 * wrapped in a one-element array for the list calls.
 */
public class CrudRepository {

    private static final Logger logger = LogManager.getLogger(CrudRepository.class);

    /**
     * Gives both the default database and, when dbName is named, the MongoClient behind it.
     */
    private final DBManager dbManager;

    public CrudRepository(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public JSONArray find(String collectionName, String dbName) {
        return findByFilter(collectionName, null, dbName);
    }

    @SuppressWarnings("unchecked")
    public JSONArray findByFilter(String collectionName, String filterJson, String dbName) {
        JSONArray documents = new JSONArray();
        try {
            // A null filter matches every document; malformed filter JSON throws inside the try
            // and becomes the failure entry.
            Document filter = filterJson == null ? new Document() : Document.parse(filterJson);
            // Iterating the FindIterable walks the whole cursor, so every match is held in memory
            // at once.
            for (Document document : collection(collectionName, dbName).find(filter)) {
                documents.add(toJSON(document));
            }
        } catch (Exception e) {
            // Drops documents already added, so a failure midway never mixes partial results with
            // the failure object.
            documents.clear();
            documents.add(failure(e));
        }
        return documents;
    }

    public JSONObject findById(String collectionName, String _id, String dbName) {
        try {
            // first() gives at most one document; a miss becomes a status-false reply rather than
            // null, so callers check status, not null.
            Document document = collection(collectionName, dbName).find(idFilter(_id)).first();
            return document != null ? toJSON(document) : failure("No document with _id " + _id);
        } catch (Exception e) {
            return failure(e);
        }
    }

    @SuppressWarnings("unchecked")
    public JSONObject insert(String collectionName, String document, String dbName) {
        try {
            // Malformed JSON throws here and becomes a failure reply before anything is written.
            Document doc = Document.parse(document);
            collection(collectionName, dbName).insertOne(doc);
            JSONObject reply = new JSONObject();
            reply.put("status", true);
            // insertOne gives the document an ObjectId _id when it has none, which is why the id
            // is read back from doc; a caller-supplied _id comes back through its toString.
            reply.put("_id", doc.get("_id").toString());
            return reply;
        } catch (Exception e) {
            return failure(e);
        }
    }

    public JSONObject update(String collectionName, String dbName, JSONObject filterObj, JSONObject updateObj) {
        try {
            // updateMany changes every match of filterObj; a null filterObj or updateObj throws
            // NullPointerException, which becomes a failure reply.
            return updated(collection(collectionName, dbName).updateMany(
                    Document.parse(filterObj.toJSONString()), updateDocument(updateObj.toJSONString())));
        } catch (Exception e) {
            return failure(e);
        }
    }

    public JSONObject update(String collectionName, String _id, String document, String dbName) {
        try {
            // updateOne changes at most the first document matching the id filter.
            return updated(collection(collectionName, dbName).updateOne(idFilter(_id), updateDocument(document)));
        } catch (Exception e) {
            return failure(e);
        }
    }

    private MongoCollection<Document> collection(String collectionName, String dbName) throws Exception {
        MongoDatabase database = dbManager.getDBConnection();
        // getDBConnection is called even when dbName replaces its result; the cast needs the
        // manager's connection object to be a MongoClient.
        database = dbName == null ? database : ((MongoClient) dbManager.getConnectionObject()).getDatabase(dbName);
        return database.getCollection(collectionName);
    }

    private static Document idFilter(String _id) {
        // An _id for which ObjectId.isValid holds, such as 24 hex digits, is matched as an
        // ObjectId, any other as the string itself; a null _id makes isValid throw, which callers
        // turn into a failure reply.
        return new Document("_id", ObjectId.isValid(_id) ? new ObjectId(_id) : _id);
    }

    /** A document of update operators is applied as it is; plain fields are set. */
    private static Document updateDocument(String json) {
        Document update = Document.parse(json);
        // Example: {"name":"x"} becomes {"$set":{"name":"x"}}, while {"$inc":{"n":1}} passes
        // unchanged; one $ key is enough to pass the whole document as is, so mixing operator and
        // plain keys fails and becomes a failure reply.
        return update.keySet().stream().anyMatch(k -> k.startsWith("$")) ? update : new Document("$set", update);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject updated(UpdateResult result) {
        JSONObject reply = new JSONObject();
        reply.put("status", true);
        // Both counts are longs; matchedCount above zero with modifiedCount zero means the values
        // already matched.
        reply.put("matchedCount", result.getMatchedCount());
        reply.put("modifiedCount", result.getModifiedCount());
        return reply;
    }

    private static JSONObject toJSON(Document document) throws Exception {
        // toJson writes ObjectIds as {"$oid": ...} and dates likewise as extended-JSON objects;
        // JSONParser gives Long for integers and Double for decimals.
        return (JSONObject) new JSONParser().parse(document.toJson());
    }

    private static JSONObject failure(Exception e) {
        logger.error("Config store call failed", e);
        // A null message becomes the text "null" through String.valueOf.
        return failure(String.valueOf(e.getMessage()));
    }

    @SuppressWarnings("unchecked")
    private static JSONObject failure(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("status", false);
        reply.put("msg", msg);
        return reply;
    }
}
