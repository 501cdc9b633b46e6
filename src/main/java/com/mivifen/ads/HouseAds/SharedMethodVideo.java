package com.mivifen.ads.HouseAds;

/**
 * Holds the host's Context for the next video screen, apart from the interstitial holder.
 */
public class SharedMethodVideo extends SharedMethode {
    private static final SharedMethodVideo instance = new SharedMethodVideo();

    public static SharedMethodVideo getInstance() {
        return instance;
    }
}
