package com.mivifen.ads;

import android.app.Activity;
import android.content.Context;

import com.mivifen.ads.listener.SharedHouseInterCallback;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the host app in the tests: an Activity that hears the ad screens, and activates analytics
 * as a host does, with a placeholder key, nothing sent and its hosts on this machine.
 */
public class TestHost extends Activity implements SharedHouseInterCallback {
    public final List<String> heard = new ArrayList<>();

    @Override
    public void setSharedData(String data) {
        heard.add(data);
    }

    public static void activateAnalytics(Context context) {
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
                .withDataSendingEnabled(false)
                .withLocationTracking(false)
                .withCustomHosts(Collections.singletonList("http://localhost:9"))
                .build());
    }
}
