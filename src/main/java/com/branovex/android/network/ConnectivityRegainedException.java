package com.branovex.android.network;

import java.io.IOException;

/** Raised to retry a load once the network is back. */
public class ConnectivityRegainedException extends IOException {
}
