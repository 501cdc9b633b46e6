/*
 * Checks HouseAdsHelper against a TestHost activity. Each started intent's address is read with
 * TestHost.opened, which takes the next started activity, so each call is checked in turn. Under
 * Robolectric the host's own package counts as installed, and it is the one rateUs points at.
 */
package com.mivifen.ads.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivifen.ads.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsHelperTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(TestHost.class).setup().get();
    }

    @Test
    public void isAppInstalledKnowsInstalledAndMissingPackages() {
        assertTrue(HouseAdsHelper.isAppInstalled(host, "com.mivifen.house"));
        assertFalse(HouseAdsHelper.isAppInstalled(host, "com.example.missing"));
    }

    @Test
    public void rateUsOpensTheMarketPageOfTheAppItself() {
        HouseAdsHelper.rateUs(host);
        assertEquals("market://details?id=com.mivifen.house", TestHost.opened(host));
    }

    @Test
    public void moreAppOpensAnAddressAsIsAndSearchesForAPublisherName() {
        HouseAdsHelper.moreApp(host, "https://example.com/apps");
        assertEquals("https://example.com/apps", TestHost.opened(host));
        HouseAdsHelper.moreApp(host, "Mivifen");
        // A name that is not an address becomes a market search for that publisher.
        assertEquals("market://search?q=pub:Mivifen", TestHost.opened(host));
    }

    @Test
    public void withNoMarketAppTheHelpersOpenTheStoreOnTheWeb() {
        // With only an https browser available, both helpers are expected to fall back to the
        // store's web pages.
        TestHost.browserOnly(host);
        HouseAdsHelper.rateUs(host);
        assertEquals("https://play.google.com/store/apps/details?id=com.mivifen.house", TestHost.opened(host));
        HouseAdsHelper.moreApp(host, "Mivifen");
        assertEquals("https://play.google.com/store/search?q=pub:Mivifen", TestHost.opened(host));
    }
}
