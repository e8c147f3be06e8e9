/*
 * Sends the PlayReady network requests that ExoPlayer's DRM layer delegates to it. Provisioning
 * posts go to the URL in the provisioning request, and license posts go to a URI built from the
 * current DRMToday configuration plus a fixed path. Both paths run the same pipeline: request
 * modifiers rewrite data, headers and URI in list order, then DrmUtils.executePost sends it, then
 * response modifiers rewrite the returned bytes in list order. I/O failures surface as
 * DrmTodayException with a numeric code, and updateDrmConfiguration can replace the configuration,
 * which the next key request then uses.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.drm.DrmTodayUriFactory;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
class PlayreadyDrmTodayCallback implements ExtendedMediaDrmCallback, DrmConfigurationCallback {

    private static final String TAG = "PR-DRMTodayCallback";

    public static final String LICENSE_NOT_FOUND = "License Key not found";
    /**
     * Path of the DRMToday Playready license endpoint, appended to the license base URI
     */
    private static final String DRMTODAY_PLAYREADY_LICENSE_BASE_PATH = "license-proxy-headerauth/drmtoday/RightsManager.asmx";
    /**
     * Not final because updateDrmConfiguration replaces it; executeKeyRequest reads it on every
     * call, so a replacement applies from the next license request on.
     */
    private DrmTodayConfiguration configuration;
    /**
     * Passed unchanged to every DrmUtils.executePost call; the three-argument constructor sets
     * both timeouts to -1.
     */
    private final int connectionTimeoutMs;
    private final int readTimeoutMs;
    @Nullable
    private final List<RequestModifier> requestModifiers;
    @Nullable
    private final List<ResponseModifier> responseModifiers;

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration drmConfiguration, @Nullable List<RequestModifier> requestModifiers, @Nullable List<ResponseModifier> responseModifiers) {
        // Passes -1 for both timeouts; they go to executePost as given.
        this(drmConfiguration, requestModifiers, responseModifiers, -1, -1);
    }

    public PlayreadyDrmTodayCallback(DrmTodayConfiguration drmConfiguration, @Nullable List<RequestModifier> requestModifiers,
                                     @Nullable List<ResponseModifier> responseModifiers, int connectionTimeoutMs, int readTimeoutMs) {
        this.configuration = drmConfiguration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        try {
            byte[] requestData = request.getData();
            String defaultUrl = request.getDefaultUrl();
            // Stays null when there are no request modifiers, so in that case executePost receives
            // null headers.
            Map<String, String> requestProperties = null;

            if (requestModifiers != null) {
                // Type code 3 is used for both the Request and the Response on this path, while
                // the license path uses 4; no headers are attached before the modifiers run.
                Request req = new Request(3, Uri.parse(defaultUrl), null, requestData);
                for (RequestModifier t : requestModifiers) {
                    // Each modifier receives the previous modifier's output, so the list order is
                    // the order in which rewrites apply.
                    req = t.onRequest(req);
                }
                requestData = req.getData();
                requestProperties = req.headers;
                // The URL that is posted and later reported to response modifiers is the one left
                // by the last request modifier.
                defaultUrl = req.getUri().toString();
            }
            // Handed to executePost and then to the Response, so response modifiers see whatever
            // executePost stored in it.
            HashMap<String, List<String>> responseHeaders = new HashMap<>();
            byte[] dataRaw = DrmUtils.executePost(defaultUrl, requestData, requestProperties, responseHeaders, connectionTimeoutMs, readTimeoutMs);
            if (responseModifiers != null) {
                Response resp = new Response(3, Uri.parse(defaultUrl), responseHeaders, dataRaw);
                for (ResponseModifier t : responseModifiers) {
                    resp = t.onResponse(resp);
                }
                dataRaw = resp.getData();
            }
            return dataRaw;
        } catch (IOException e) {
            // Only IOException is wrapped, with code 5 and the cause kept; exceptions thrown by
            // modifiers propagate unchanged.
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        // The base URI comes from the configuration current at call time; appendEncodedPath adds
        // the fixed path without re-encoding it.
        Uri.Builder builder = DrmTodayUriFactory.createLicenseUri(configuration);
        builder.appendEncodedPath(DRMTODAY_PLAYREADY_LICENSE_BASE_PATH);
        Uri uri = builder.build();
        Map<String, String> requestProperties = new HashMap<>();
        // Configuration headers are placed in the map before the modifiers run, so a request
        // modifier can see, change or replace them.
        DrmTodayUriFactory.appendRequestProperties(configuration, requestProperties);
        byte[] requestData = request.getData();
        if (requestModifiers != null) {
            Request req = new Request(4, uri, requestProperties, requestData);
            for (RequestModifier t : requestModifiers) {
                req = t.onRequest(req);
            }
            requestData = req.getData();
            requestProperties = req.headers;
            uri = req.getUri();
        }
        // Logged after the modifiers ran, so it shows the URI that is actually posted.
        Log.i(TAG, "Executing DRMToday request to : " + uri);

        try {
            HashMap<String, List<String>> responseHeaders = new HashMap<>();
            byte[] dataRaw = DrmUtils.executePost(uri.toString(), requestData, requestProperties, responseHeaders, connectionTimeoutMs, readTimeoutMs);
            if (responseModifiers != null) {
                Response resp = new Response(4, uri, responseHeaders, dataRaw);
                for (ResponseModifier t : responseModifiers) {
                    resp = t.onResponse(resp);
                }
                dataRaw = resp.getData();
            }
            return dataRaw;
        } catch (FileNotFoundException e) {
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            throw new DrmTodayException("Error during license acquisition", 4, e);
        }
    }

    @Override
    public void updateDrmConfiguration(@NonNull DrmConfiguration drmConfiguration) {
        // The cast throws ClassCastException for any DrmConfiguration that is not a
        // DrmTodayConfiguration.
        this.configuration = (DrmTodayConfiguration) drmConfiguration;
    }
}
