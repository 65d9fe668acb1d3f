package com.dalrarel.launcher.duolaeimeng.download;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host fix, not app code: Robolectric's WifiManager shadow makes WifiLocks without a binder, and
 * WifiLock.toString, which ThemeApplication.acquireWiFiLock logs, then throws NullPointerException.
 */
@Implements(WifiManager.WifiLock.class)
public class ShadowTagWifiLock extends ShadowWifiManager.ShadowWifiLock {

    /**
     * Replaces the real toString, so logging a lock under Robolectric never reaches the
     * binder-dependent implementation.
     */
    @Implementation
    public String toString() {
        // Built only from the shadow's held flag, giving for example "WifiLock{held=false}".
        return "WifiLock{held=" + isHeld() + "}";
    }
}
