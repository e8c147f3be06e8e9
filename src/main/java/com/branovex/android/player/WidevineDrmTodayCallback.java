/*
 * Performs Widevine provisioning and license HTTP posts, passing each request and response through
 * optional modifier chains. executeKeyRequest first builds a license URI from the configuration or
 * takes the one in the request. It then attaches any tracking token saved from an earlier
 * response, posts the key request and records the server Date header and the supported key IDs.
 * Finally it returns the Base64-decoded license from the JSON body. Those recorded results are
 * read back through the two getters, and reset clears the token and key list.
 * updateDrmConfiguration swaps the configuration, which the next key request without a URL reads.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token, server time and key list are per-instance fields written without locking; only the
 * shared date formatter is synchronized.
 */
@TargetApi(18)
class WidevineDrmTodayCallback implements ExtendedMediaDrmCallback, DrmConfigurationCallback {
    private static final String TAG = "DRMTodayCallback";

    /**
     * The key missing error message
     */
    public static final String LICENSE_NOT_FOUND = "License Key not found";

    /**
     * Response header read by extractCslTrackingToken and sent back on later key requests.
     */
    private static final String DRMTODAY_CSL_TRACKING_TOKEN_HEADER = "x-dt-csl-tracking-token";

    /**
     * Appended to the license URI only when the configuration is not the mobile endpoint.
     */
    public static final String DRMTODAY_WIDEVINE_LICENSE_BASE_PATH = "license-proxy-widevine/cenc/";

    static final String KEY_ASSET_ID = "assetId";
    static final String KEY_VARIANT_ID = "variantId";
    static final String KEY_LOG_REQUEST_ID = "logRequestId";

    /**
     * SimpleDateFormat is not thread safe, so every callback instance locks this shared static
     * instance while parsing.
     */
    public final static SimpleDateFormat DATE_FORMAT_SERVER_DATE = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    // Initialized in constructor
    private DrmTodayConfiguration configuration;

    /**
     * Holds the token from the most recent response that carried the header. Responses without the
     * header leave it unchanged, and only reset clears it.
     */
    @Nullable
    private String cslTrackingToken;

    @Nullable
    private final List<RequestModifier> requestModifiers;

    @Nullable
    private final List<ResponseModifier> responseModifiers;

    /**
     * Epoch milliseconds from the Date header of the last key response. It stays -1 until one is
     * parsed and keeps the earlier value when a later Date is missing or unparsable.
     */
    private long serverTimeLastRequest;

    /**
     * Replaced by a fresh list each time supported_tracks is found, and emptied when extraction
     * fails.
     */
    private List<UUID> keyIdsFromLastRequest;

    /**
     * Both timeouts are passed unchanged to DrmUtils.executePost; the short constructor supplies
     * -1 for each.
     */
    private final int connectionTimeoutMs;
    private final int readTimeoutMs;


    WidevineDrmTodayCallback(DrmTodayConfiguration configuration, @Nullable List<RequestModifier> requestModifiers, @Nullable List<ResponseModifier> responseModifiers) {
        this(configuration, requestModifiers, responseModifiers, -1, -1);
    }

    WidevineDrmTodayCallback(DrmTodayConfiguration configuration, @Nullable List<RequestModifier> requestModifiers, @Nullable List<ResponseModifier> responseModifiers, int connectionTimeoutMs, int readTimeoutMs) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.serverTimeLastRequest = -1;
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // The provision payload bytes are converted with the default charset and appended as a
        // signedRequest query parameter.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        try {
            Log.i(TAG, "Executing DRMToday Provisioning request to : " + url);
            byte[] buf = null;
            Map<String, String> headerMap = null;
            // Apply request modifiers if any
            if (requestModifiers != null) {
                // Request type 3 is used here for provisioning and 4 for key requests below.
                // Modifiers may replace the URI, headers and body.
                Request r = new Request(3, Uri.parse(url), null, null);

                for (RequestModifier requestModifier : requestModifiers) {
                    r = requestModifier.onRequest(r);
                }

                // Without modifiers, buf and headerMap remain null for the post.
                buf = r.getData();
                headerMap = r.headers;
                url = r.getUri().toString();
            }
            HashMap<String, List<String>> responseHeaders = new HashMap<>();
            byte[] response = DrmUtils.executePost(url, buf, headerMap, responseHeaders, connectionTimeoutMs, readTimeoutMs);
            if (responseModifiers != null) {
                // Response modifiers see the URL after request modification and the headers filled
                // in by executePost.
                Response r = new Response(3, Uri.parse(url), responseHeaders, response);
                for (ResponseModifier responseModifier : responseModifiers) {
                    r = responseModifier.onResponse(r);
                }
                response = r.getData();
            }
            return response;
        } catch (IOException e) {
            // Only IOException is wrapped, with code 5; exceptions thrown by the modifiers
            // propagate unchanged.
            throw new DrmTodayException("Provisioning failed", 5, e);
        }
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String defaultUrl = request.getLicenseServerUrl();

        Map<String, String> headerMap = null;
        Uri uri;
        // Use DRMToday uri if the provided url was missing
        if (TextUtils.isEmpty(defaultUrl)) {
            Uri.Builder uriBuilder = DrmTodayUriFactory.createLicenseUri(configuration);
            // Check endpoint type
            if (!configuration.isDRMTodayMobile) {
                uriBuilder.appendEncodedPath(DRMTODAY_WIDEVINE_LICENSE_BASE_PATH);
            }
            uri = uriBuilder.build();
            headerMap = new HashMap<>();
            DrmTodayUriFactory.appendRequestProperties(configuration, headerMap);
        } else {
            // Use the license server provided with the request
            uri = Uri.parse(defaultUrl);
        }

        Log.i(TAG, "Executing DRMToday request to : " + uri);

        HashMap<String, List<String>> responseHeaders = new HashMap<>();
        // Check if a CSL Tracking Token from a previous response exists which needs to be attached to the request
        if (cslTrackingToken != null) {
            Log.d(TAG, "Attaching CSL Tracking token");
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }

            headerMap.put(DRMTODAY_CSL_TRACKING_TOKEN_HEADER, cslTrackingToken);
        }
        byte[] streamData = request.getData();
        // Apply request modifiers if any
        if (requestModifiers != null) {
            // Modifiers run after the token is attached, so they can see or change that header.
            Request r = new Request(4, uri, headerMap, streamData);
            for (RequestModifier requestModifier : requestModifiers) {
                r = requestModifier.onRequest(r);
            }
            uri = r.getUri();
            streamData = r.getData();
            headerMap = r.headers;
        }
        byte[] response;
        try {
            response =
                    DrmUtils.executePost(uri.toString(),
                            streamData,
                            headerMap,
                            responseHeaders,
                            connectionTimeoutMs,
                            readTimeoutMs);

            if (responseModifiers != null) {
                Response r = new Response(4, uri, responseHeaders, response);
                for (ResponseModifier responseModifier : responseModifiers) {
                    r = responseModifier.onResponse(r);
                }
                response = r.getData();
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass. It is mapped to the not-found
            // message with code 3 and no cause.
            throw new DrmTodayException(LICENSE_NOT_FOUND, 3);
        } catch (IOException e) {
            // Unwrap exception if cause is an DRMToday Exception, otherwise create a new one and throw that.
            Throwable cause = e.getCause();
            // A DrmTodayException carried as the cause is rethrown with its own code; any other
            // I/O failure becomes code 4.
            if (cause != null && cause instanceof DrmTodayException) {
                throw (DrmTodayException) cause;
            } else {
                throw new DrmTodayException("Error during license acquisition", 4, e);
            }
        }
        // The lookup uses the exact key "Date", so a missing entry leaves the previous server time
        // in place.
        List<String> date = responseHeaders.get("Date");
        if (date != null && date.size() > 0) {
            String s = date.get(0);
            try {
                // Locks the static formatter, because every instance parses with the same object.
                synchronized (DATE_FORMAT_SERVER_DATE) {
                    serverTimeLastRequest = DATE_FORMAT_SERVER_DATE.parse(s).getTime();
                }
            } catch (ParseException e) {
                // A bad Date is only logged, and license processing continues.
                Log.w(TAG, "Could not parse origin Date: " + e);
            }
        }

        // Base64 decode the license to use by the DRM manager
        String license;
        try {
            // The body is decoded with the default charset and must be a JSON object holding a
            // license string.
            JSONObject jsonResponse = new JSONObject(new String(response));
            // Key IDs are stored before the license lookup, so they remain set even if the license
            // field is missing and a parsing error follows.
            extractSupportedKeyIds(jsonResponse);
            license = jsonResponse.getString("license");
        } catch (JSONException e) {
            Log.e(TAG, "Error while parsing DRMToday response: " + new String(response), e);
            throw new DrmTodayException("Error while parsing response", 0, e);
        }

        // Extract CSL tracking token from successful response if present and save it internally
        // in order to be able to attach it to subsequent requests
        extractCslTrackingToken(responseHeaders);

        // The tracking token is saved only after JSON parsing succeeds, so a failed response keeps
        // the old token.
        return Base64.decode(license, Base64.DEFAULT);
    }

    @Override
    public void reset() {
        // Reset the csl tracking token
        cslTrackingToken = null;
        // serverTimeLastRequest is not reset and keeps its last value.
        if (keyIdsFromLastRequest != null) {
            keyIdsFromLastRequest.clear();
        }
    }

    private void extractCslTrackingToken(HashMap<String, List<String>> responseHeaders) {
        List<String> tokenHeaders = responseHeaders.get(DRMTODAY_CSL_TRACKING_TOKEN_HEADER);
        if (tokenHeaders != null) {
            // Only the first header value is used; any extra values just log a warning.
            if (tokenHeaders.size() > 1) {
                Log.w(TAG, "Found more than one tracking token in response header");
            }
            // Only use the first value in the list
            if (tokenHeaders.size() >= 1) {
                cslTrackingToken = tokenHeaders.get(0);
                Log.d(TAG, "Extracted CSL Tracking token " + cslTrackingToken);
            }
        }
    }

    private void extractSupportedKeyIds(JSONObject jsonResponse) {

        try {
            JSONArray supportedTracks = jsonResponse.getJSONArray("supported_tracks");
            // The list is replaced only once supported_tracks exists. A missing array throws
            // before this point, and the catch then empties the old list.
            keyIdsFromLastRequest = new ArrayList<>();
            for (int i = 0; i < supportedTracks.length(); i++) {
                JSONObject object = supportedTracks.getJSONObject(i);
                String keyId = object.getString("key_id");
                UUID uuid = DrmUtils.createUuid(keyId);
                String type = object.getString("type");
                Log.i(TAG, "Found license support for KID: " + uuid + " [" + type + "]");

                keyIdsFromLastRequest.add(uuid);
            }
        } catch (Exception e) {
            // Any failure, including an unparsable key_id, empties the list instead of keeping
            // partial results.
            if (keyIdsFromLastRequest != null) {
                keyIdsFromLastRequest.clear();
            }
            Log.w(TAG, "Unable to extract supported track KID(s) from response. Skipping.");
        }
    }

    @Override
    public List<UUID> getSupportedKeyIdsForLastRequest() {
        // Returns a copy so callers cannot change the stored list; it is null before any response
        // set the list.
        return keyIdsFromLastRequest == null ? null : new ArrayList<>(keyIdsFromLastRequest);
    }

    @Override
    public long getServerDateForLastRequest() {
        return serverTimeLastRequest;
    }

    @Override
    public void updateDrmConfiguration(@NonNull DrmConfiguration drmConfiguration) {
        // The cast throws ClassCastException for any configuration that is not a
        // DrmTodayConfiguration.
        this.configuration = (DrmTodayConfiguration) drmConfiguration;
    }
}
