/*
 * Checks both interstitial screens through the same cases, each started from a TestHost activity
 * the way the host would start it. setUp gives every test a fresh MockWebServer for the picture, a
 * host and activated analytics. open first hands a context to SharedMethode, because the screen
 * reads it on start and leaves the singleton empty. The host's heard list records each ON_SHOW and
 * ON_CLOSE, and TestHost.opened reports the address a click started.
 */
package com.mivifen.ads.HouseAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.mivifen.ads.TestHost;
import com.mivifen.house.R;
import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/** Runs every case on both interstitial screens, started by a host as Android does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class InterstitialActivityTest {
    private final Class<? extends Activity> screen;
    private MockWebServer images;
    private TestHost host;

    public InterstitialActivityTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each inner array is one constructor call, so every test runs once per screen, named by
        // its class.
        return Arrays.asList(new Object[][]{{InterstitialActivityPotrait.class}, {InterstitialActivityLandscape.class}});
    }

    @Before
    public void setUp() throws Exception {
        images = new MockWebServer();
        images.start();
        host = Robolectric.buildActivity(TestHost.class).setup().get();
        TestHost.activateAnalytics(host);
        // Registers PicassoProvider so Picasso has a context when the screen loads its picture.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        images.shutdown();
    }

    /** The host hands in its context and starts the screen with a click target and a picture. */
    private Activity open(Context handed, String target) {
        SharedMethode.getInstance().setContext(handed);
        return host.open(screen, target, images.url("/ad.png").toString()).get();
    }

    @Test
    public void showsThePictureFromExtra2AndTellsTheHost() throws Exception {
        images.enqueue(new MockResponse().setBody(TestHost.picture()));

        Activity ad = open(host, "com.example.game");
        ImageView image = ad.findViewById(R.id.image);
        TestHost.awaitPicture(image);

        assertNotNull(image.getDrawable());
        // The picture was fetched from the path given in Extra2.
        assertEquals("/ad.png", images.takeRequest().getPath());
        assertEquals(List.of("ON_SHOW"), host.heard);
        // Showing consumed the handed context, so the next screen needs a new setContext.
        assertFalse(SharedMethode.getInstance().contextAssigned());
    }

    @Test
    public void aClickOpensAnAddressAsIsAndAPackageIdOnTheMarket() throws Exception {
        Activity ad = open(host, "https://example.com/game");
        ad.findViewById(R.id.image).performClick();
        assertEquals("https://example.com/game", TestHost.opened(ad));
        // Polls AppMetrica's log for the HouseAds event whose InterClick parameter is the clicked
        // address.
        assertTrue(TestHost.analyticsReceived("Event received: HouseAds. With value: {InterClick=https://example.com/game}"));
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);

        // Cleared so the second screen's callbacks are compared on their own.
        host.heard.clear();
        aPackageIdClickOpens("market://details?id=com.example.game");
    }

    /** Clicks a package-id ad: it opens the address and closes the screen, telling the host. */
    private void aPackageIdClickOpens(String address) {
        Activity ad = open(host, "com.example.game");
        ad.findViewById(R.id.image).performClick();
        assertEquals(address, TestHost.opened(ad));
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);
    }

    @Test
    public void withNoMarketAppAPackageIdOpensTheStoreOnTheWeb() {
        // With only an https browser and unresolved intents failing, the market address cannot
        // open, and the screen is expected to fall back to the web store page.
        TestHost.browserOnly(host);
        aPackageIdClickOpens("https://play.google.com/store/apps/details?id=com.example.game");
    }

    @Test
    public void closeAndBackFinishTheScreenAndTellTheHost() {
        Activity ad = open(host, "com.example.game");
        ad.findViewById(R.id.button_close).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);

        host.heard.clear();
        ad = open(host, "com.example.game");
        // The back key is expected to close the screen like the close button, with the same
        // callbacks.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);
    }

    @Test
    public void aHostWithoutTheCallbackHearsNothingAndTheScreenStillWorks() {
        // The application context does not implement SharedHouseInterCallback, so no callback is
        // delivered, while the click still opens the market page.
        Activity ad = open(host.getApplicationContext(), "com.example.game");
        ad.findViewById(R.id.image).performClick();
        assertEquals("market://details?id=com.example.game", TestHost.opened(ad));
        assertTrue(ad.isFinishing());
        assertTrue(host.heard.isEmpty());
    }
}
