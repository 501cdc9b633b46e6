package com.mivifen.ads.server;

import com.mivifen.ads.InitServer;

import retrofit2.Retrofit;

/**
 * Retrofit client for the maker's server, at the address set with InitServer.
 */
public class ServerRequest {
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(InitServer.getServerUrl())
                .build();
    }
}
