/*
 * Checks MonitorApp with one MockWebServer answering both the IP lookup and the post to the
 * maker's server, queued in that order. setUp fixes the version name, app label, manufacturer and
 * model so the posted fields can be compared exactly. monitor runs kirimDataApp, confirms that the
 * lookup came first and then waits for the post. form decodes the post's body into a sorted map.
 */
package com.mivifen.ads.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivifen.ads.InitServer;
import com.mivifen.ads.TestHost;
import com.mivifen.ads.helper.UserUniqueID;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** MonitorApp with the IP lookup and the maker's server both played by MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class MonitorAppTest {
    private MockWebServer server;
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        host = Robolectric.buildActivity(TestHost.class).setup().get();
        TestHost.activateAnalytics(host);
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "1.0";
        host.getApplicationInfo().nonLocalizedLabel = "House Demo";
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        // No trailing slash here; the lookup is expected at /json under it.
        InitServer.setIpLookupUrl("http://localhost:" + server.getPort());
        // The base ends in a slash, so the relative monitor path lands at /api/monitor.
        InitServer.init(server.url("/api/").toString(), "Mivifen");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs the call, answers the lookup with the given reply, and gives the post, or null. */
    private RecordedRequest monitor(MockResponse lookup) throws Exception {
        server.enqueue(lookup);
        // An empty MockResponse answers the post with 200.
        server.enqueue(new MockResponse());
        new MonitorApp(host).kirimDataApp();
        // Waits up to 5 s for the lookup, which must be the first request.
        assertEquals("/json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Up to 40 rounds, each idling the main looper, where Retrofit delivers its Android
        // callbacks, then waiting 50 ms for the post; after about 2 s in all, null is returned.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest post = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (post != null) {
                return post;
            }
        }
        return null;
    }

    private static Map<String, String> form(RecordedRequest post) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        // Splitting on & and then on the first = only keeps any = inside a value; both halves are
        // URL-decoded.
        for (String pair : post.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void postsTheLookupWithDeviceAndAppDetailsToTheServer() throws Exception {
        RecordedRequest post = monitor(new MockResponse().setBody("{\"ip\":\"10.1.2.3\",\"city\":\"Bandung\","
                + "\"region\":\"West Java\",\"country\":\"ID\",\"loc\":\"-6.9,107.6\",\"org\":\"AS1 Net\"}"));

        assertEquals("POST", post.getMethod());
        assertEquals("/api/monitor", post.getPath());
        Map<String, String> expected = new TreeMap<>();
        expected.put("ip", "10.1.2.3");
        expected.put("kota", "Bandung");
        expected.put("region", "West Java");
        expected.put("negara", "ID");
        expected.put("loc", "-6.9,107.6");
        expected.put("isp", "AS1 Net");
        // The manufacturer is expected with its first letter capitalised, followed by the model.
        expected.put("device", "Acme X1");
        expected.put("os", "35");
        expected.put("app_version", "1.0");
        expected.put("name_app", "House Demo");
        expected.put("package_name", "com.mivifen.house");
        expected.put("name_godev", "Mivifen");
        // The serial is the installation id from UserUniqueID, and the final assertion checks that
        // this id is stable across calls.
        expected.put("serial", UserUniqueID.id(host));
        assertEquals(expected, form(post));
        assertTrue(TestHost.analyticsReceived("Event received: Monitor"));
        assertEquals(UserUniqueID.id(host), UserUniqueID.id(host));
    }

    @Test
    public void missingLookupFieldsAndGodevNameAreSentAsNull() throws Exception {
        // A null developer name is expected to be posted as the text NULL, and lookup fields
        // missing from the reply as null.
        InitServer.init(server.url("/api/").toString(), null);
        Map<String, String> fields = form(monitor(new MockResponse().setBody("{\"ip\":\"10.1.2.3\"}")));

        assertEquals("10.1.2.3", fields.get("ip"));
        for (String key : new String[]{"kota", "region", "negara", "loc", "isp"}) {
            assertEquals("null", fields.get(key));
        }
        assertEquals("NULL", fields.get("name_godev"));
    }

    @Test
    public void aFailedLookupPostsNothing() throws Exception {
        // A 500 from the lookup means no post arrives within the wait, and an error is reported
        // under Monitor.
        assertNull(monitor(new MockResponse().setResponseCode(500)));
        assertTrue(TestHost.analyticsReceived("Error received: Monitor"));
    }
}
