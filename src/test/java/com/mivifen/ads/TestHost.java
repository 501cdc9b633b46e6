package com.mivifen.ads;

import android.app.Activity;
import android.content.Context;

import com.mivifen.ads.listener.SharedHouseInterCallback;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the host app in the tests: an Activity that hears the ad screens, and activates analytics
 * as a host does, with a placeholder key, nothing sent and its hosts on this machine. AppMetrica's
 * own log tells what reached it.
 */
public class TestHost extends Activity implements SharedHouseInterCallback {
    public final List<String> heard = new ArrayList<>();

    @Override
    public void setSharedData(String data) {
        heard.add(data);
    }

    public static void activateAnalytics(Context context) {
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
                .withLogs()
                .withDataSendingEnabled(false)
                .withLocationTracking(false)
                .withCustomHosts(Collections.singletonList("http://localhost:9"))
                .build());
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
