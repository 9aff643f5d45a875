/*
 * Starts the MongoDB stand-in (MongoStandIn) for a whole test run, before any test class can open
 * the config store, on a free port, and points $NS_WDIR/webapps/sys/configdb.properties at it.
 * Registered in src/test/resources/META-INF/services/org.junit.platform.launcher.LauncherSessionListener.
 */
package mongo;

import com.dorrerio.configdb.util.ConfigDBUtil;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Properties;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class MongoStandInSession implements LauncherSessionListener {

    private MongoServer server;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Properties settings = MongoStandIn.loadSettings(MongoStandIn.SETTINGS);
            server = MongoStandIn.start(settings, 0);
            Properties configdb = new Properties();
            configdb.setProperty("configdb.host", "localhost");
            configdb.setProperty("configdb.port", String.valueOf(server.getLocalAddress().getPort()));
            configdb.setProperty("configdb.userName", settings.getProperty("userName"));
            configdb.setProperty("configdb.password", settings.getProperty("password"));
            configdb.setProperty("configdb.authDB", settings.getProperty("authDB"));
            configdb.setProperty("configdb.dbName", "configdb");
            File file = new File(ConfigDBUtil.getWorkPath(), "webapps/sys/configdb.properties");
            file.getParentFile().mkdirs();
            try (Writer out = new FileWriter(file)) {
                configdb.store(out, "Written by the MongoDB stand-in for this test run");
            }
        } catch (Exception e) {
            throw new IllegalStateException("MongoDB stand-in did not start", e);
        }
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        if (server != null) {
            server.shutdownNow();
        }
    }
}
