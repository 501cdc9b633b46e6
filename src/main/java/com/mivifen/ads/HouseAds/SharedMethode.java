package com.mivifen.ads.HouseAds;

import android.content.Context;

/**
 * Holds the host's Context for the next interstitial screen, which reads it once and frees it.
 * The host calls setContext before it starts the screen.
 */
public class SharedMethode {
    private static final SharedMethode instance = new SharedMethode();
    private Context context;

    protected SharedMethode() {
    }

    public static SharedMethode getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean contextAssigned() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    public void freeContext() {
        context = null;
    }
}
