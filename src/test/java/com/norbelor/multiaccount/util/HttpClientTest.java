/*
 * Runs HttpClient against StubServer, which serves files from its FILES_DIR at config.example
 * URLs. get and post return the body on success and null otherwise. post also writes the HTTP
 * status into the first cell of the given array. The file forms of get return a flag and leave no
 * file behind when the server can't be reached or the body is over the length limit.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Served from the stub's multiaccountconf-1106.json, which the tests read directly to get the
     * expected body.
     */
    static final String CONF = "https://config.example/skmaster/json/multiaccountconf-1106.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpClient client;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test, and a new client is built on the test app.
        StubServer.start();
        client = new HttpClient(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bodyOnlyFor2xxAndTheStatusGoesOut() throws Exception {
        String served = new String(Files.readAllBytes(new File(StubServer.FILES_DIR, "multiaccountconf-1106.json").toPath()), "UTF-8");
        // The body must match the file's content exactly. A missing path gives null.
        assertEquals(served, client.get(CONF, null));
        assertNull(client.get("https://config.example/skmaster/none.json", null));

        int[] status = new int[1];
        assertEquals(served, client.post(CONF, null, true, status));
        assertEquals(200, status[0]);
        assertNull(client.post("http://config.example/none", null, true, status));
        // On failure the status is still written, here 404, even though the body is null.
        assertEquals(404, status[0]);
    }

    @Test
    public void unreachableServerGivesNullAndNoFile() throws Exception {
        // Starting at -1 shows that the client itself writes 0 when no response arrives.
        int[] status = {-1};
        // Port 9 on the host gets no answer, so every form of call fails.
        assertNull(client.get("http://config.example:9/", null));
        assertNull(client.post("https://config.example:9/", null, true, status));
        assertEquals(0, status[0]);
        // The missing parent folders a/b confirm that a failed download doesn't create the file.
        File target = new File(folder.getRoot(), "a/b/file");
        assertFalse(client.get("http://config.example:9/", null, target));
        assertFalse(target.exists());
    }

    @Test
    public void downloadHonoursTheLengthLimit() throws Exception {
        byte[] served = Files.readAllBytes(new File(StubServer.FILES_DIR, "multiaccountconf-1106.json").toPath());
        File target = new File(folder.getRoot(), "cache/conf");
        // A limit one byte below the body's size makes the download fail with no file left. A
        // limit equal to the size succeeds and writes the bytes unchanged.
        assertFalse(client.get(CONF, null, target, served.length - 1));
        assertFalse(target.exists());
        assertTrue(client.get(CONF, null, target, served.length));
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }
}
