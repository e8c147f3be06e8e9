/*
 * Reports connectivity from the active network's state and, when a lookup host was given, also
 * requires that host name to resolve; any resolution failure is logged and counted as no
 * connectivity.
 */
package com.branovex.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DefaultConnectivityCheck implements ConnectivityCheck {

    private static final String TAG = "ConnectivityCheck";

    @NonNull
    private final ConnectivityManager connectivityManager;

    @Nullable
    private final String lookupHost;

    public DefaultConnectivityCheck(@NonNull Context context, @Nullable String lookupHost) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.lookupHost = lookupHost == null ? null : lookupHost;
    }

    @Override
    public boolean isConnected() {
        // Null when there is no active network, which is treated as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        // Without a lookup host, or once the network is down, no DNS lookup is attempted.
        if (!connected || lookupHost == null) {
            return connected;
        }

        // Additionally verify that the lookup host can be resolved
        connected = resolveLookupHost();
        return connected;
    }

    private boolean resolveLookupHost() {
        try {
            // This lookup blocks for as long as DNS resolution takes, so isConnected can be slow
            // when a lookup host is set.
            InetAddress address = InetAddress.getByName(lookupHost);
            String addr = address.getHostAddress();
            if (addr == null || addr.equals("")) {
                Log.w(TAG, "Unable to resolve host "+lookupHost+", assuming no connectivity.");
                return false;
            }
        } catch (UnknownHostException e) {
            Log.w(TAG, "Unknown host "+lookupHost+", assuming no connectivity.");
            return false;
        }
        return true;
    }
}
