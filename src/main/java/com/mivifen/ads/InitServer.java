package com.mivifen.ads;

/**
 * Settings that the host app sets before it calls MonitorApp: the maker's server address, the
 * developer (company) name that is sent with the monitor data, and the IP lookup address.
 */
public class InitServer {
    private static String serverUrl;
    private static String godevName;
    private static String ipLookupUrl = "https://ipinfo.io";

    /**
     * @param serverUrl base address of the maker's server, ending in "/"
     * @param godevName the developer name; null is sent as "NULL"
     */
    public static void init(String serverUrl, String godevName) {
        InitServer.serverUrl = serverUrl;
        InitServer.godevName = godevName;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getGodevName() {
        return godevName;
    }

    public static String getIpLookupUrl() {
        return ipLookupUrl;
    }

    public static void setIpLookupUrl(String url) {
        ipLookupUrl = url;
    }
}
