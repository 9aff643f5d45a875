/*
 * Runs CommonUtil's document helpers end to end. Documents are inserted, filtered, updated, read
 * back by id, and turned into typed data sources. A second test checks that MongoDBManager reports
 * a failed startup when a connection is requested. A third checks how the JSON helpers write
 * objects, rewrite store ids, and handle input that cannot be mapped.
 */
package com.dorrerio.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.CloudDataSource;
import com.dorrerio.DataSource;
import com.dorrerio.aws.model.AwsCredentialFile;
import com.dorrerio.aws.model.AwsDataSource;
import com.dorrerio.aws.model.AwsKey;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.configdb.dbManagerImpl.MongoDBManager;
import com.dorrerio.scvmm.model.ScvmmDataSource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

/** D1 against the MongoDB stand-in (started for the test run by mongo.MongoStandInSession), and D2. */
class CommonUtilTest {

    @Test
    void configDocumentsAreWrittenReadAndTurnedIntoDataSources() throws Exception {
        String coll = "dataSources";
        // The returned id is compared below with the stored _id.$oid.
        String scvmmId = CommonUtil.insertAndGetId(coll,
                "{\"name\":\"vmm1\",\"dataSourceType\":\"SCVMM\",\"host\":\"vmm.local\",\"username\":\"ops\"}");
        AwsDataSource awsIn = new AwsDataSource();
        awsIn.setName("aws1");
        awsIn.getRegions().add("us-east-1");
        awsIn.setAwsKey(new AwsKey());
        awsIn.getAwsKey().setSecretKey("SK");
        awsIn.setCredentialFile(new AwsCredentialFile());
        awsIn.getCredentialFile().setFileName("creds");
        CommonUtil.insert(coll, CommonUtil.convertTOJSON(awsIn));
        // A document with an unknown type is stored, yet findAllDataSources returns only two
        // sources, so such documents are skipped.
        CommonUtil.insert(coll, "{\"name\":\"bad\",\"dataSourceType\":\"OTHER\"}");

        JSONArray found = CommonUtil.findByFilter(coll, "{\"name\":\"vmm1\"}");
        assertEquals(1, found.size());
        assertEquals(scvmmId, ((JSONObject) ((JSONObject) found.get(0)).get("_id")).get("$oid"));
        // The same filter against database "otherdb" finds nothing, which shows the three-argument
        // form picks the database.
        assertTrue(CommonUtil.findByFilter(coll, "{\"name\":\"vmm1\"}", "otherdb").isEmpty());

        // The result is re-parsed from its string form, and json-simple reads integers as Long,
        // hence 1L.
        JSONObject byId = (JSONObject) new JSONParser().parse(CommonUtil.update(coll, scvmmId, "{\"host\":\"vmm2.local\"}").toString());
        assertEquals(1L, byId.get("modifiedCount"));
        JSONObject filter = new JSONObject(Map.of("name", "aws1"));
        // The accountId set here later shows up on the AWS source, so the filter form merges the
        // field into the matched document.
        assertEquals(true, CommonUtil.update(coll, "configdb", filter, new JSONObject(Map.of("accountId", "123"))).get("status"));

        // The host reflects the earlier update while the name is unchanged, so updating by id sets
        // only the given fields.
        ScvmmDataSource scvmm = CommonUtil.findById(ScvmmDataSource.class, scvmmId, coll);
        assertEquals("vmm2.local", scvmm.getHost());
        assertEquals("vmm1", scvmm.getName());

        // The assertions rely on sources coming back in insertion order: SCVMM first, then AWS.
        List<CloudDataSource<DataSource>> all = CommonUtil.findAllDataSources(coll);
        assertEquals(2, all.size());
        AwsDataSource aws = (AwsDataSource) all.get(1).getDataSource();
        assertEquals(Arrays.asList("us-east-1"), aws.getRegions());
        assertEquals("SK", aws.getAwsKey().getSecretKey());
        assertEquals("123", aws.getAccountId());
        assertEquals("creds", aws.getCredentialFile().getFileName());
        // Sources read back from the store carry OperationType.NOOP.
        assertEquals(OperationType.NOOP, all.get(0).getOperationType());
        assertEquals("ops", ((ScvmmDataSource) all.get(0).getDataSource()).getUsername());
    }

    @Test
    void aStoreThatFailedToStartReportsWhy() {
        // Port -1 makes setup fail; getDBConnection must throw, with the stored
        // IllegalArgumentException as its cause.
        MongoDBManager manager = new MongoDBManager() {{
            Host = "localhost"; Port = -1; userName = "u"; password = "p"; Auth_DB = "admin";
            initializeMongoDBManager();
        }};
        Exception e = assertThrows(Exception.class, manager::getDBConnection);
        assertInstanceOf(IllegalArgumentException.class, e.getCause());
    }

    /**
     * Public fields let the JSON mapper fill the object without accessors.
     */
    public static class Item {
        public String id;
        public String name;
    }

    @Test
    void jsonHelpersRewriteStoreIdsAndDropWhatFailsToMap() {
        Item item = new Item();
        item.name = "caf\u00e9";
        assertEquals("{\"name\":\"caf\\u00E9\"}", CommonUtil.convertTOJSON(item));

        // A store-style {"_id":{"$oid":...}} becomes the plain id field.
        Item stored = CommonUtil.mapToClass(Item.class, "{\"_id\":{\"$oid\":\"abc\"},\"name\":\"n\"}");
        assertEquals("abc", stored.id);
        Map<String, Object> map = CommonUtil.mapToGenericClass("{\"_id\":{\"$oid\":\"abc\"},\"n\":1}",
                new TypeReference<Map<String, Object>>() {});
        assertEquals(Map.of("id", "abc", "n", 1), map);
        // An unknown property gives null rather than an exception.
        assertNull(CommonUtil.mapToClass(Item.class, "{\"unknown\":1}"));

        JSONArray array = new JSONArray();
        array.add(new JSONObject(Map.of("name", "a")));
        array.add(new JSONObject(Map.of("other", "b")));
        // The element without a name fails to map and is dropped, leaving one of two.
        List<Item> items = CommonUtil.mapJsonArraytoClass(array, Item.class);
        assertEquals(1, items.size());
        assertEquals("a", items.get(0).name);
        assertTrue(CommonUtil.mapJsonArraytoClass(null, Item.class).isEmpty());
    }
}
