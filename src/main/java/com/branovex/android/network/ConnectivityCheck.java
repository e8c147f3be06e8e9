/*
 * A single method that reports network reachability as a plain boolean.
 */
package com.branovex.android.network;

/** Tells whether the device can reach the network. */
public interface ConnectivityCheck {
    boolean isConnected();
}
