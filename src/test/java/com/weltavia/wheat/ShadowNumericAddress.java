package com.weltavia.wheat;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's libcore answers "numeric" for every host name, so the OSS SDK (which refuses an
 * https endpoint given as an IP) refused its own bucket host. This tells literal addresses from
 * names as the phone does.
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddress {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address != null && (address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":"));
    }
}
