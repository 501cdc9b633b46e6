/*
 * Static helpers that check whether a package is installed and open a store listing or publisher
 * search. When the string already starts with http it is opened directly as a URI. Otherwise the
 * market: scheme is tried first, falling back to the store's web URL when no app handles it.
 */
package com.mivifen.ads.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class HouseAdsHelper {
    /**
     * Returns true when PackageManager resolves the package and false when it throws
     * NameNotFoundException; the GET_ACTIVITIES flag affects only what is loaded, not the answer.
     */
    public static boolean isAppInstalled(Context con, String packge) {
        PackageManager pm = con.getPackageManager();
        try {
            pm.getPackageInfo(packge, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void rateUs(Context con) {
        String url = con.getPackageName();
        if (!url.trim().startsWith("http")) {
            try {
                con.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + url)));

            } catch (ActivityNotFoundException anfe) {
                con.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
            }
        } else {
            con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void moreApp(Context con, String pub) {
        // pub is trimmed only for the http test; the untrimmed value goes into the query or URI.
        if (!pub.trim().startsWith("http")) {
            try {
                con.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + pub)));
            } catch (ActivityNotFoundException anfe) {
                con.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:" + pub)));
            }
        } else {
            con.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(pub)));
        }
    }

}
