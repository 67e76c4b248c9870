/*
 * Runs MetadataLoadTask's background work on the test thread against a MetadataServer serving a
 * temporary folder, with a plain Application rather than SubCore. Each load appends to loaded what
 * the Callback and the Listener are handed, and appends to outcomes the fetch result, a Boolean
 * for updateApplied or the Error. A test can therefore read what was shown first and what the
 * fetch did after it. The served file is the bundled asset with one marketing name changed, so
 * that name tells which copy was loaded. The on-disk cache is deleted before and after each test
 * so that no test sees metadata another test stored.
 */
package com.tortenor.db_subwoofers.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tortenor.metadata.ConfigNode;
import com.tortenor.metadata.MetadataRepository;
import com.tortenor.standin.MetadataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The metadata load and update check against the stand-in server reached through the app's
 * base-address setting: 200 stores and reloads, 204 keeps, other replies are reported as errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetadataFetchTest {

    /**
     * JUnit deletes this folder, and the served file in it, after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MetadataServer server;
    /**
     * In order: the Callback's first load (bundled file or cache), then the repository's packages
     * after each completed fetch; so after a 200 on a cold start, index 0 holds the bundled data
     * and index 1 the server's.
     */
    private final List<List<ConfigNode>> loaded = new ArrayList<>();
    /**
     * One entry per fetch, in order: Boolean.TRUE when an update was applied, FALSE when it was
     * kept, or the Error on failure.
     */
    private final List<Object> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File served = folder.newFolder("served");
        String bundled = asset("device_metadata.json");
        // Only the served copy contains "DB1 Subwoofer II", which lets the assertions tell server
        // data from bundled data.
        Files.write(new File(served, "db_metadata.json").toPath(),
                bundled.replace("DB1 Subwoofer", "DB1 Subwoofer II").getBytes(StandardCharsets.UTF_8));
        server = MetadataServer.start(served);
        // Points the app's base-address setting at this server; the dropped-body test overwrites
        // that same preference and calls this again to restore it.
        server.useFor(app);
        // With no cache, the first load must come from the bundled asset.
        deleteCache();
    }

    @After
    public void tearDown() {
        server.close();
        deleteCache();
    }

    private void deleteCache() {
        // The same path the first test checks for the stored cache.
        new File(new File(app.getCacheDir(), "device_cache"), "cache.json").delete();
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset would make next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The version given here shows up, URL-encoded, in the request's user agent checked below.
     */
    private void load(MetadataLoadTask.MetadataSource source) {
        MetadataLoadTask.Params params = new MetadataLoadTask.Params(app, source, "1.3.2.49",
                new MetadataLoadTask.Callback() {
                    @Override
                    public void onMetadataLoaded(List<ConfigNode> metadata) {
                        loaded.add(metadata);
                    }
                }, new MetadataRepository.Listener() {
                    @Override
                    public void onFetchComplete(MetadataRepository repository, boolean updateApplied) {
                        outcomes.add(updateApplied);
                        loaded.add(repository.getPackages());
                    }

                    @Override
                    public void onFetchError(MetadataRepository repository, Error reason) {
                        outcomes.add(reason);
                    }
                });
        // Called directly rather than through execute, and the tests read the lists as soon as it
        // returns.
        new MetadataLoadTask().doInBackground(params);
    }

    /**
     * Finds the first package holding a node whose model attribute equals the given model, then
     * the child whose serialNumber range contains 12345; returns null when no package has that
     * model.
     */
    private static String marketingName(List<ConfigNode> packages, String model) {
        for (ConfigNode node : packages) {
            if (node.findChildByAttribute("model", model) != null) {
                return node.findChildMatchingRange("serialNumber", 12345).getAttribute("marketingName");
            }
        }
        return null;
    }

    @Test
    public void fetchStoresNewMetadataThenKeepsIt() throws Exception {
        load(MetadataLoadTask.MetadataSource.DEVICE);

        // the bundled file first, then the server's newer one (200), stored as the cache
        assertEquals("DB1 Subwoofer", marketingName(loaded.get(0), "1"));
        assertEquals(Boolean.TRUE, outcomes.get(0));
        assertEquals("DB1 Subwoofer II", marketingName(loaded.get(1), "1"));
        // Only one request so far: the first fetch.
        MetadataServer.Request first = server.requests().get(0);
        assertEquals("/dml/getDMLJSON.php?f=db_metadata", first.path);
        assertEquals(200, first.status);
        // %20 is the encoded space, so the agent starts with "DB Subwoofers/" and the version
        // passed to load.
        assertTrue(first.userAgent.startsWith("DB%20Subwoofers/1.3.2.49 "));
        File cache = new File(new File(app.getCacheDir(), "device_cache"), "cache.json");
        assertTrue(cache.isFile());

        // the next start loads the cache and the server answers 204 to its checksum
        loaded.clear();
        outcomes.clear();
        load(MetadataLoadTask.MetadataSource.DEVICE);
        assertEquals("DB1 Subwoofer II", marketingName(loaded.get(0), "1"));
        assertEquals(Boolean.FALSE, outcomes.get(0));
        MetadataServer.Request second = server.requests().get(1);
        // The stored copy's checksum equals the server's own, so the server answers 204 and
        // updateApplied is false.
        assertEquals(server.checksumOf("db_metadata.json"), second.checksum);
        assertEquals(204, second.status);
    }

    @Test
    public void missingFileOnServerIsAnError() {
        // The served folder holds only db_metadata.json, so the guides request gets 404, while the
        // bundled guides still load first and are not empty.
        load(MetadataLoadTask.MetadataSource.GUIDES);
        assertNotNull(loaded.get(0));
        assertFalse(loaded.get(0).isEmpty());
        assertEquals(404, server.requests().get(0).status);
        assertTrue(outcomes.get(0) instanceof Error);
    }

    @Test
    public void bodyCutOffMidwayKeepsTheStoredMetadata() throws Exception {
        load(MetadataLoadTask.MetadataSource.DEVICE);
        // This good fetch (200) stores the cache that the final load must still find.
        assertEquals("DB1 Subwoofer II", marketingName(loaded.get(1), "1"));

        // the next check gets 200 but the connection drops partway through the body
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    BufferedReader request = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    while (!request.readLine().isEmpty()) {
                        // skip the request headers
                    }
                    OutputStream out = socket.getOutputStream();
                    // The chunk header 1000 is hexadecimal, announcing 4096 bytes, but only 14 are
                    // sent before the socket closes at the end of the try, so the body ends
                    // mid-chunk.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n{\"packages\": [")
                            .getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception ignored) {
                }
            });
            answer.start();
            // Redirects the base address to the dropping socket for this one load.
            SharedPreferencesHelper.init(app).put(MetadataServer.PREFERENCE_KEY_DDS_BASE,
                    "http://127.0.0.1:" + dropping.getLocalPort(), String.class);
            loaded.clear();
            outcomes.clear();
            load(MetadataLoadTask.MetadataSource.DEVICE);
            // Bounded to 10 seconds so the test cannot hang on the answering thread.
            answer.join(10000);
        }
        assertTrue(outcomes.get(0) instanceof Error);

        // the next start still loads the metadata stored by the good fetch
        server.useFor(app);
        loaded.clear();
        outcomes.clear();
        load(MetadataLoadTask.MetadataSource.DEVICE);
        assertEquals("DB1 Subwoofer II", marketingName(loaded.get(0), "1"));
        // False: the cache from the good fetch matches the server's checksum, so the failed fetch
        // left it intact.
        assertEquals(Boolean.FALSE, outcomes.get(0));
    }
}
