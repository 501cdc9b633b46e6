/*
 * Checks the two video screens and the reward screen through the same cases, with a flag saying
 * whether the screen's player should loop. setUp registers a 30000 ms clip with the shadow player,
 * builds a VideoLoader and idles the main looper, so onPrepared makes it VideoLoader's static
 * current instance before any screen opens. open hands the host to SharedMethodVideo first, then
 * starts the screen through the host's intent.
 */
package com.mivifen.ads.HouseAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.mivifen.ads.TestHost;
import com.mivifen.house.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs every case on the three video screens, started by a host as Android does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String VIDEO = "http://localhost/ad.mp4";
    private final Class<? extends Activity> screen;
    private final boolean loops;
    private TestHost host;

    public VideoActivityTest(Class<? extends Activity> screen, boolean loops) {
        this.screen = screen;
        this.loops = loops;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Only the portrait screen is expected to loop its video.
        return Arrays.asList(new Object[][]{
                {VideoActivityPotrait.class, true},
                {VideoActivityLandscape.class, false},
                {VideoRewardActivity.class, false}});
    }

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(TestHost.class).setup().get();
        TestHost.activateAnalytics(host);
        // The clip is 30000 ms long with no preparation delay, so one idle prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 0));
        new VideoLoader(VIDEO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host hands in its context and starts the screen with a click target. */
    private ActivityController<? extends Activity> open(String target) {
        SharedMethodVideo.getInstance().setContext(host);
        return host.open(screen, target, VIDEO);
    }

    @Test
    public void playsTheLoadedVideoOnceTheSurfaceExists() {
        // Taken before opening, because the screen is expected to play this same player.
        MediaPlayer player = VideoLoader.getCurrentInstance().getMediaPlayer();
        Activity ad = open("com.example.game").get();
        assertEquals(List.of("ON_SHOW"), host.heard);
        // Not playing yet, because playback waits for the surface.
        assertFalse(player.isPlaying());

        TestHost.createSurface(ad.findViewById(R.id.surfaceView));
        assertTrue(player.isPlaying());
        assertEquals(loops, player.isLooping());
    }

    @Test
    public void aTapOpensAnAddressAsIsAndAPackageIdOnTheMarket() throws Exception {
        Activity ad = open("https://example.com/game").get();
        ad.findViewById(R.id.surfaceView).performClick();
        assertEquals("https://example.com/game", TestHost.opened(ad));
        // Polls AppMetrica's log for the HouseAds event with the tapped address as its VideoClick
        // parameter.
        assertTrue(TestHost.analyticsReceived("Event received: HouseAds. With value: {VideoClick=https://example.com/game}"));
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);

        // Cleared so the next screen's callbacks are checked on their own.
        host.heard.clear();
        aPackageIdTapOpens("market://details?id=com.example.game");
    }

    /** Taps a package-id ad, and its button on the portrait screen: each opens the address and closes the screen. */
    private void aPackageIdTapOpens(String address) {
        Activity ad = open("com.example.game").get();
        ad.findViewById(R.id.surfaceView).performClick();
        assertEquals(address, TestHost.opened(ad));
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);

        // Only the portrait screen is checked for the videobtn button, which must open the same
        // address.
        if (screen == VideoActivityPotrait.class) {
            ad = open("com.example.game").get();
            ad.findViewById(R.id.videobtn).performClick();
            assertEquals(address, TestHost.opened(ad));
            assertTrue(ad.isFinishing());
        }
    }

    @Test
    public void withNoMarketAppAPackageIdOpensTheStoreOnTheWeb() {
        // Market addresses fail here, so each tap is expected to open the store's web page
        // instead.
        TestHost.browserOnly(host);
        aPackageIdTapOpens("https://play.google.com/store/apps/details?id=com.example.game");
    }

    @Test
    public void closeAndBackFinishTheScreenAndTellTheHost() {
        Activity ad = open("com.example.game").get();
        ad.findViewById(R.id.button_close).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);

        host.heard.clear();
        ad = open("com.example.game").get();
        // Back is expected to finish the screen and report ON_CLOSE, as the close button does.
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals(List.of("ON_SHOW", "ON_CLOSE"), host.heard);
    }

    @Test
    public void thePlayerIsReleasedWhenTheScreenIsDestroyed() {
        MediaPlayer player = VideoLoader.getCurrentInstance().getMediaPlayer();
        open("com.example.game").destroy();
        // Destroying the screen must release the loaded player, which the shadow reports as the
        // END state.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
    }

    @Test
    public void withNothingLoadedTheScreenFinishesAtOnce() throws Exception {
        // Clears the private static current instance by reflection to mimic no video having been
        // prepared; the next setUp loads a new one, so other tests are unaffected.
        Field current = VideoLoader.class.getDeclaredField("currentInstance");
        current.setAccessible(true);
        current.set(null, null);

        assertTrue(open("com.example.game").get().isFinishing());
    }
}
