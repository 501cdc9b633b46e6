package com.mivifen.ads.Analistic;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the library's events and errors to Yandex's AppMetrica. The host app activates AppMetrica
 * with its own API key before any screen or MonitorApp reports.
 */
public class YandexAnalistic {

    public static void SendEvent(String name, Map<String, String> params) {
        AppMetrica.reportEvent(name, new HashMap<String, Object>(params));
    }

    /**
     * Reports the event "group" with one parameter, action = label.
     */
    public static void SendEvent(String group, String action, String label) {
        Map<String, Object> params = new HashMap<>();
        params.put(action, label);
        AppMetrica.reportEvent(group, params);
    }

    public static void SendError(String name, Throwable t) {
        AppMetrica.reportError(name, t);
    }
}
