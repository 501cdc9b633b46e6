package com.mivifen.ads.Analistic;

/**
 * Names of the analytics event groups.
 */
public class Stuff {
    public static final String HouseAds = "HouseAds";
}
