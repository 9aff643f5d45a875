/*
 * Static helpers that write objects as JSON, bind JSON text to classes, and wrap one shared
 * CrudRepository for find, insert and update calls. All reading funnels into
 * mapToGenericReference, and mapJsonArraytoClass and findById build on mapToClass. Mapping and
 * serialisation failures are logged and become null, while insertAndGetId throws instead.
 * getWorkPath caches its first result in a static field.
 */
package com.dorrerio.common.util;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.common.factory.CloudConnectionFactory;
import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CommonUtil {
    private static final Logger log = LogManager.getLogger(CommonUtil.class);

    /**
     * This is resolved when the class initialises. If it fails there, the first use of any
     * CommonUtil method fails, even a method that never touches the database.
     */
    private static final CrudRepository crudRepository = DBManagerFactory.getDBManagerInstance().getRepository();

    /**
     * The mapping methods share this mapper with its default settings; convertTOJSON builds its
     * own configured mapper instead.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();


    private static String workPath = null;


    public static String convertTOJSON(Object object) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);

            objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

            return objectMapper.writeValueAsString(object);
        } catch (Exception e) {
           log.error("Serialization Exception - {}",e);
            return null;
        }
    }


    public static <T> T mapToClass(Class<T> className, String data) {
        return mapToGenericReference(data, className);
    }


    public static <T> T mapToGenericClass(String data, TypeReference<T> typeReference) {
        return mapToGenericReference(data, typeReference);
    }


    private static <T> T mapToGenericReference(String data, Object reference) {
        try {
            JsonNode rootNode = objectMapper.readTree(data);
            // path() never returns null. A missing "_id" or "$oid" gives a missing node, so plain
            // documents skip the rewrite below.
            JsonNode idNode = rootNode.path("_id").path("$oid");

            if (!idNode.isMissingNode()) {
                // Lifts the nested ObjectId to a flat "id" field, so {"_id":{"$oid":"abc"},"n":1}
                // becomes {"n":1,"id":"abc"} before it is bound.
                ObjectNode objectNode = (ObjectNode) rootNode;
                objectNode.put("id", idNode.getTextValue());
                objectNode.remove("_id");
                if (reference instanceof Class) {
                    return objectMapper.readValue(objectNode, (Class<T>) reference);
                } else if (reference instanceof TypeReference) {
                    return objectMapper.readValue(objectNode, (TypeReference<T>) reference);
                }
            }

            // Reached when there is no "_id.$oid". The original string is parsed again rather than
            // reusing the tree.
            if (reference instanceof Class) {
                return objectMapper.readValue(data, (Class<T>) reference);
            } else if (reference instanceof TypeReference) {
                return objectMapper.readValue(data, (TypeReference<T>) reference);
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception - {}",e);
        }

        // A parse or binding error, or a reference that is neither a Class nor a TypeReference,
        // ends here with null.
        return null;
    }

    public static List<CloudDataSource<DataSource>> findAllDataSources(
            String collectionName) {

        // A one-element result whose status is false is treated as an error report and gives an
        // empty list. A single element with no status, or with status true, is mapped as data.
        JSONArray responseList = crudRepository.find(collectionName, null);
        // Check if status is false
        if (responseList.size() == 1) {
            JSONObject obj = (JSONObject) responseList.get(0);
            if (obj.get("status") != null && !(Boolean) obj.get("status")) {
                log.info("Unable to process due to {}", obj.get("msg"));
                return Collections.emptyList(); // Return empty list if status is false
            }
        }

        return ((List<Object>) responseList).stream()
                .map(data -> {
                    try {
                        // Each element is converted from its JSON text. An element that fails is
                        // logged and dropped by the null filter, and the rest of the list is still
                        // returned.
                        return CloudConnectionFactory.getDataSourceDTO(data.toString());
                    } catch (Exception e) {
                        log.error("Exception occurred while sending notification: ", e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public static String getWorkPath() {
        try {
            // The first value found is kept for the life of the JVM, so later changes to NS_WDIR
            // are ignored.
            if (workPath != null) return workPath;

            workPath = System.getProperty("NS_WDIR");
            if (workPath == null) {
                String osname = System.getProperty("os.name").trim().toLowerCase();
                if (osname.startsWith("win")) {
                    workPath = "C:/home/appuser/work";
                } else {
                    workPath = "/home/appuser/work";
                }
            }
        }catch (Exception e){
            // fall back to whatever work path is already set
        }
        // Can return null: if os.name is unset, trim() throws before any value is assigned.
        return workPath;
    }

    public static <T> List<T> mapJsonArraytoClass(JSONArray responseList, Class<T> className) {
        // Null input gives an empty, modifiable list. Elements that fail mapping are dropped, so
        // the result can be shorter than the input.
        if (responseList == null) return new ArrayList<>();
        return ((List<Object>) responseList).stream()
                .map(obj -> mapToClass(className, obj.toString()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

    }
    public static <T>T findById(Class<T> className,String _id,String collecionName){
        // The repository result is turned to text and parsed again, so its "_id.$oid" becomes
        // "id".
        return mapToClass(className,crudRepository.findById(collecionName,_id,null).toString());

    }
    public static JSONObject update(String collectionName, String dbName, JSONObject filterObj, JSONObject updateObj){
        return crudRepository.update( collectionName, dbName, filterObj, updateObj );
    }
    public static JSONObject insert(String collectionName, String document){
        return crudRepository.insert( collectionName, document, null );
    }
    public static JSONArray findByFilter(String collectionName, String filterJson){
        return crudRepository.findByFilter( collectionName, filterJson, null );
    }

    public static String insertAndGetId(String collectionName, String document) {
        JSONObject inserted = crudRepository.insert(collectionName, document, null);

        if (inserted != null && inserted.containsKey("_id")) {
            return inserted.get("_id").toString(); // _id as string
        } else {
            // Here a failed insert raises an exception; the mapping helpers above return null
            // instead.
            throw new RuntimeException("Failed to retrieve _id from inserted document");
        }
    }
    public static JSONArray findByFilter(String collectionName, String filter,String db_name){
        return crudRepository.findByFilter(collectionName,filter,db_name);
    }
    public static JSONObject update(String collectionName,String _id,String document){
        // Takes an _id string and a document string rather than filter and update objects, and
        // passes null as the last repository argument.
        return crudRepository.update(collectionName,_id,document,null);
    }

}
