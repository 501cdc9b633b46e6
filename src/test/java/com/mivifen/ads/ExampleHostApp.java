/*
 * Drives every ad screen, the helpers and MonitorApp in one run, printing what each step produced
 * rather than asserting it. Before each screen starts, the matching SharedMethode or
 * SharedMethodVideo singleton gets the host as context. Video screens also need a VideoLoader,
 * whose static current instance is set only when the main looper delivers onPrepared. The monitor
 * step points InitServer at the local address and polls until MonitorApp fills UniqueID.
 */
package com.mivifen.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.mivifen.ads.HouseAds.InterstitialActivityLandscape;
import com.mivifen.ads.HouseAds.InterstitialActivityPotrait;
import com.mivifen.ads.HouseAds.SharedMethode;
import com.mivifen.ads.HouseAds.SharedMethodVideo;
import com.mivifen.ads.HouseAds.VideoActivityLandscape;
import com.mivifen.ads.HouseAds.VideoActivityPotrait;
import com.mivifen.ads.HouseAds.VideoLoader;
import com.mivifen.ads.HouseAds.VideoRewardActivity;
import com.mivifen.ads.helper.HouseAdsHelper;
import com.mivifen.ads.server.MonitorApp;
import com.mivifen.house.R;
import com.squareup.picasso.PicassoProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Example host app, run under Robolectric: it opens every ad screen, calls the helpers and sends
 * the monitor data to the stand-in server of stubs/ (start it first, on port 8089).
 * Run: mvn -q test -Dtest=ExampleHostApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {
    /**
     * Used for both the IP lookup and the post; a slash is appended where it becomes the Retrofit
     * base address, so the relative monitor path resolves under it.
     */
    private static final String STUB_SERVER = "http://localhost:8089";

    /**
     * Prints each ON_SHOW or ON_CLOSE instead of collecting it as TestHost does.
     */
    public static class Host extends TestHost {
        @Override
        public void setSharedData(String data) {
            System.out.println("host heard " + data);
        }
    }

    private Host host;

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen, String target, String media) {
        System.out.println("== " + screen.getSimpleName());
        return host.open(screen, target, media);
    }

    /**
     * After the click the screen is paused, stopped and destroyed, so it is torn down before the
     * next one opens.
     */
    private static void tap(ActivityController<? extends Activity> screen, int view) {
        screen.get().findViewById(view).performClick();
        System.out.println("tap opened " + TestHost.opened(screen.get()));
        screen.pause().stop().destroy();
    }

    @Test
    public void run() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        TestHost.activateAnalytics(host);
        Robolectric.setupContentProvider(PicassoProvider.class);

        MockWebServer pictures = new MockWebServer();
        pictures.start();
        // One picture response is queued per screen, because MockWebServer answers queued
        // responses in order and each screen requests its picture.
        for (Class<? extends Activity> screen : new Class[]{InterstitialActivityPotrait.class, InterstitialActivityLandscape.class}) {
            pictures.enqueue(new MockResponse().setBody(TestHost.picture()));
            // Set on every round; the interstitial tests show a screen leaving this singleton
            // empty once it has opened.
            SharedMethode.getInstance().setContext(host);
            ActivityController<? extends Activity> ad = open(screen, "https://example.com/game", pictures.url("/ad.png").toString());
            ImageView image = ad.get().findViewById(R.id.image);
            TestHost.awaitPicture(image);
            System.out.println("picture shown: " + (image.getDrawable() != null));
            tap(ad, R.id.image);
        }
        pictures.shutdown();

        String video = "http://localhost/ad.mp4";
        // Registers a 15000 ms clip with no preparation delay, which the shadow player needs to
        // accept and prepare this address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(15000, 0));
        for (Class<? extends Activity> screen : new Class[]{VideoActivityPotrait.class, VideoActivityLandscape.class, VideoRewardActivity.class}) {
            // A fresh loader is made per screen, since destroying the previous screen released its
            // player; idling then delivers onPrepared, making it the current instance.
            new VideoLoader(video);
            shadowOf(Looper.getMainLooper()).idle();
            SharedMethodVideo.getInstance().setContext(host);
            ActivityController<? extends Activity> ad = open(screen, "com.example.game", video);
            // Playback waits for the surface, so it is created before isPlaying is printed.
            TestHost.createSurface(ad.get().findViewById(R.id.surfaceView));
            System.out.println("video playing: " + VideoLoader.getCurrentInstance().getMediaPlayer().isPlaying());
            tap(ad, R.id.surfaceView);
        }

        System.out.println("== HouseAdsHelper");
        System.out.println("isAppInstalled(" + host.getPackageName() + "): " + HouseAdsHelper.isAppInstalled(host, host.getPackageName()));
        HouseAdsHelper.rateUs(host);
        System.out.println("rateUs opened " + TestHost.opened(host));
        HouseAdsHelper.moreApp(host, "Mivifen");
        System.out.println("moreApp opened " + TestHost.opened(host));

        System.out.println("== MonitorApp against " + STUB_SERVER);
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "1.0";
        InitServer.init(STUB_SERVER + "/", "Mivifen");
        InitServer.setIpLookupUrl(STUB_SERVER);
        MonitorApp monitor = new MonitorApp(host);
        monitor.kirimDataApp();
        // At most 100 rounds of idling the main looper so callbacks run, with 50 ms sleeps, about
        // 5 s in all, stopping once UniqueID is set.
        for (int i = 0; i < 100 && monitor.UniqueID == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(1000);
        System.out.println(monitor.UniqueID == null
                ? "no monitor data: is the stub server running?"
                : "monitor data sent for ip " + monitor.Ip + ", serial " + monitor.UniqueID);
    }
}
