/*
 * Stands in for the MongoDB server of the config store (MongoDBManager / CrudRepository).
 * de.bwaldvogel:mongo-java-server keeps the documents in memory and speaks the wire protocol; this
 * class adds the SCRAM-SHA-1 login (saslStart, saslContinue; the mechanism the driver picks when the
 * server names none) for the user and password in mongo.properties, refuses any other, and answers
 * data commands only on logged-in connections.
 * Start by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=mongo.MongoStandIn
 */
package mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoStandIn extends MemoryBackend {

    public static final String SETTINGS = "stubs/mongo/mongo.properties";

    private static final Set<String> OPEN_COMMANDS =
            Set.of("hello", "ismaster", "saslstart", "saslcontinue", "getlasterror", "ping", "buildinfo", "endsessions");

    private static final int ITERATIONS = 4096;

    private final Properties settings;
    private final Set<Channel> loggedIn = ConcurrentHashMap.newKeySet();
    /** Login under way per connection: the client's first message and the server's. */
    private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();
    private final byte[] salt = new byte[16];

    public MongoStandIn(Properties settings) {
        this.settings = settings;
        new SecureRandom().nextBytes(salt);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = loadSettings(args.length > 0 ? args[0] : SETTINGS);
        MongoServer server = start(settings, Integer.parseInt(settings.getProperty("port")));
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }

    public static Properties loadSettings(String path) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    public static MongoServer start(Properties settings, int port) {
        MongoServer server = new MongoServer(new MongoStandIn(settings));
        server.bind("localhost", port);
        return server;
    }

    @Override
    public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
        String name = command.toLowerCase();
        if (name.equals("saslstart")) {
            return saslStart(channel, databaseName, query);
        } else if (name.equals("saslcontinue")) {
            return saslContinue(channel, query);
        } else if (!OPEN_COMMANDS.contains(name) && !loggedIn.contains(channel)) {
            throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
        }
        return super.handleCommand(channel, databaseName, command, query);
    }

    @Override
    public void handleClose(Channel channel) {
        loggedIn.remove(channel);
        conversations.remove(channel);
        super.handleClose(channel);
    }

    private Document saslStart(Channel channel, String databaseName, Document query) {
        String clientFirst = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
        String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
        Map<String, String> attrs = attributes(clientFirstBare);
        // Only one user from the settings and only SCRAM-SHA-1 are accepted, so a client asking
        // for SCRAM-SHA-256 fails to log in, unlike MongoDB 4.0 and later, which offer both
        // mechanisms.
        if (!databaseName.equals(settings.getProperty("authDB")) || !settings.getProperty("userName").equals(attrs.get("n"))
                || !"SCRAM-SHA-1".equals(query.get("mechanism"))) {
            throw authenticationFailed();
        }
        byte[] nonce = new byte[18];
        new SecureRandom().nextBytes(nonce);
        String serverFirst = "r=" + attrs.get("r") + Base64.getEncoder().encodeToString(nonce)
                + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
        conversations.put(channel, new String[] {clientFirstBare, serverFirst});
        return reply(false, serverFirst);
    }

    private Document saslContinue(Channel channel, Document query) {
        String[] conversation = conversations.remove(channel);
        if (conversation == null) {
            throw authenticationFailed();
        }
        String clientFinal = new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
        String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
        byte[] proof = Base64.getDecoder().decode(attributes(clientFinal).get("p"));
        try {
            // SCRAM-SHA-1 in MongoDB salts the hex MD5 of "user:mongo:password".
            String password = hex(MessageDigest.getInstance("MD5").digest((settings.getProperty("userName")
                    + ":mongo:" + settings.getProperty("password")).getBytes(StandardCharsets.UTF_8)));
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 160);
            byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            byte[] clientKey = hmac(saltedPassword, "Client Key");
            byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
            String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
            byte[] clientSignature = hmac(storedKey, authMessage);
            byte[] recoveredKey = new byte[proof.length];
            for (int i = 0; i < proof.length; i++) {
                recoveredKey[i] = (byte) (proof[i] ^ clientSignature[i % clientSignature.length]);
            }
            if (!MessageDigest.isEqual(storedKey, MessageDigest.getInstance("SHA-1").digest(recoveredKey))) {
                throw authenticationFailed();
            }
            byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
            loggedIn.add(channel);
            return reply(true, "v=" + Base64.getEncoder().encodeToString(serverSignature));
        } catch (MongoServerError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document reply(boolean done, String payload) {
        // The conversation id is always 1, and the login state is kept per connection rather than
        // by this id.
        Document reply = new Document("conversationId", 1);
        reply.put("done", done);
        reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
        reply.put("ok", 1.0);
        return reply;
    }

    private static MongoServerError authenticationFailed() {
        return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
    }

    private static Map<String, String> attributes(String message) {
        Map<String, String> attrs = new HashMap<>();
        for (String part : message.split(",")) {
            if (part.length() > 2 && part.charAt(1) == '=') {
                attrs.put(part.substring(0, 1), part.substring(2));
            }
        }
        return attrs;
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
