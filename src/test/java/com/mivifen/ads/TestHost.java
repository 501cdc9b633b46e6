package com.mivifen.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.mivifen.ads.listener.SharedHouseInterCallback;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import okio.Buffer;

/**
 * Plays the host app in the tests: an Activity that hears the ad screens, serves and shows what
 * Android would, and activates analytics as a host does, with a placeholder key, nothing sent and its hosts on this machine. AppMetrica's
 * own log tells what reached it.
 */
public class TestHost extends Activity implements SharedHouseInterCallback {
    public final List<String> heard = new ArrayList<>();

    @Override
    public void setSharedData(String data) {
        heard.add(data);
    }

    /** Starts an ad screen as Android does: the host's intent, with the click target and the media. */
    public ActivityController<? extends Activity> open(Class<? extends Activity> screen, String target, String media) {
        startActivity(new Intent(this, screen).putExtra("Extra1", target).putExtra("Extra2", media));
        return Robolectric.buildActivity(screen, shadowOf(this).getNextStartedActivity()).setup();
    }

    /** The address that the activity opened last. */
    public static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** A device with a browser and no market app: an address that nothing handles fails to open, as on Android. */
    public static void browserOnly(Context context) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    public static void activateAnalytics(Context context) {
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
                .withLogs()
                .withDataSendingEnabled(false)
                .withLocationTracking(false)
                .withCustomHosts(Collections.singletonList("http://localhost:9"))
                .build());
    }

    /** A small PNG picture, as an ad server serves it. */
    public static Buffer picture() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        return new Buffer().write(png.toByteArray());
    }

    /** Runs the main looper until Picasso has put a picture into the view, a few seconds at most. */
    public static void awaitPicture(ImageView image) throws InterruptedException {
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Creates the video surface, as Android does once the screen shows. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Waits a few seconds for AppMetrica to log an entry that contains the given text. */
    public static boolean analyticsReceived(String entry) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
                if (item.msg.contains(entry)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
