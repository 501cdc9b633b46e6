package com.mivifen.ads.listener;

/**
 * Implemented by the host's Activity or Context to hear what an ad screen does: "ON_SHOW" when it
 * opens and "ON_CLOSE" when it leaves.
 */
public interface SharedHouseInterCallback {
    void setSharedData(String data);
}
