/*
 * Builds TLS socket factories whose trust decision combines the platform trust store with managers
 * made from a supplied KeyStore. The constructor is private, so createSSLSocketFactory is the way
 * in: it installs one instance as the only trust manager of a TLS context and returns that
 * context's factory, or null if the context cannot be made. Both manager lists are fixed at
 * construction. When every consulted manager rejects a chain, the first exception recorded is
 * thrown.
 */
package com.branovex.android.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates client certificates using the system trust managers. Server certificates are
 * validated using the system trust managers first and then the ones of the custom key store
 * as fallback.
 */
final class CustomX509TrustManager implements X509TrustManager {
    private static final String TAG = "CustomX509TrustManager";

    @NonNull
    private final ArrayList<X509TrustManager> defaultX509TrustManagers;

    @NonNull
    private final ArrayList<X509TrustManager> customX509TrustManagers;

    @Nullable
    public static SSLSocketFactory createSSLSocketFactory(@NonNull KeyStore keyStore) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers and null randomness let the context fall back to its defaults, so
            // only trust checking is customized.
            ctx.init(null, new TrustManager[]{new CustomX509TrustManager(keyStore)}, null);
            return ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Log.e(TAG,"Error creating SSL socket factory: "+e.getMessage());
            return null;
        }
    }

    private CustomX509TrustManager(@NonNull KeyStore keyStore){
        // A null KeyStore makes the factory use the platform's default trust store; the second
        // list trusts only what the supplied store holds.
        defaultX509TrustManagers = getX509TrustManagers(null);
        customX509TrustManagers = getX509TrustManagers(keyStore);
    }

    @NonNull
    private ArrayList<X509TrustManager> getX509TrustManagers(@Nullable KeyStore keyStore) {
        ArrayList<X509TrustManager> list = new ArrayList<>();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for(TrustManager tm: factory.getTrustManagers()){
                if(tm instanceof X509TrustManager){
                    list.add((X509TrustManager) tm);
                }
            }

        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // On failure the list is returned empty: an empty custom list leaves server checks to
            // the defaults alone, and an empty default list makes client checks throw.
            Log.w(TAG,"Error getting trust managers: "+e.getMessage());
        }
        return list;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = null;
        for(X509TrustManager tm: defaultX509TrustManagers){
            try{
                tm.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException ex){
                // Only the first rejection is kept, so the reported cause comes from the earliest
                // manager tried.
                last = last != null ? last : ex;
            }
        }
        // A bare CertificateException is thrown when there were no managers to ask.
        throw last != null ? last : new CertificateException();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = null;
        for(X509TrustManager tm: defaultX509TrustManagers){
            try{
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException ex){
                last = last != null ? last : ex;
            }
        }
        // Reached only after every default manager rejected the chain.
        for(X509TrustManager tm: customX509TrustManagers){
            try{
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException ex){
                last = last != null ? last : ex;
            }
        }
        throw last != null ? last : new CertificateException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Concatenates the issuers of both lists without removing duplicates.
        ArrayList<X509Certificate> list = new ArrayList<>();
        for(X509TrustManager tm: defaultX509TrustManagers){
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }
        for(X509TrustManager tm: customX509TrustManagers){
            list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }
        return list.toArray(new X509Certificate[list.size()]);
    }
}
