/*
 * Sends DRM provisioning and license requests as HTTP POSTs and returns the bytes handed back to
 * the DRM engine. Each request is first shaped from the DrmConfiguration and then passed through
 * the optional RequestModifier list in order, each modifier receiving the previous one's result.
 * The final uri, headers and body are posted through DrmUtils.executePost with the configured
 * timeouts, and the response goes through the ResponseModifier list the same way. For Widevine
 * license responses that no modifier replaced, a JSON wrapper holding a Base64 license field is
 * unwrapped.
 */
package com.branovex.android.drm;

import android.annotation.TargetApi;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.branovex.android.player.ExtendedMediaDrmCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(18)
public class SimpleMediaDrmCallback implements ExtendedMediaDrmCallback {

    private static final String TAG = "DrmCallback";

    private final DrmConfiguration configuration;
    @Nullable
    private final List<RequestModifier> requestModifiers;
    @Nullable
    private final List<ResponseModifier> responseModifiers;
    /**
     * The three-argument constructor sets both timeouts to -1, and both values are passed to
     * DrmUtils.executePost unchanged.
     */
    private final int connectionTimeoutMs;
    private final int readTimeoutMs;

    public SimpleMediaDrmCallback(DrmConfiguration configuration,
                                  @Nullable List<RequestModifier> requestModifiers,
                                  @Nullable List<ResponseModifier> responseModifiers) {
        this(configuration, requestModifiers, responseModifiers, -1, -1);
    }

    public SimpleMediaDrmCallback(DrmConfiguration configuration,
                                  @Nullable List<RequestModifier> requestModifiers,
                                  @Nullable List<ResponseModifier> responseModifiers,
                                  int connectionTimeout,
                                  int readTimeout) {
        this.configuration = configuration;
        this.requestModifiers = requestModifiers;
        this.responseModifiers = responseModifiers;
        this.connectionTimeoutMs = connectionTimeout;
        this.readTimeoutMs = readTimeout;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        String url = request.getDefaultUrl();
        // Widevine provisioning carries the request data as a query parameter appended to the
        // default URL and posts an empty body; other DRM systems post the data as the body
        // instead.
        if (configuration.drm == Drm.Widevine) {
            url += "&signedRequest=" + new String(request.getData());
        }

        // request the provisioning from the content URL
        byte[] data = configuration.drm == Drm.Widevine ? null : request.getData();
        Map<String, String> requestHeaders = null;

        // apply request modifiers
        if (requestModifiers != null) {
            // The request starts with no headers, so without modifiers the provisioning post sends
            // none; modifiers may set headers and replace the body and uri.
            final Request drmRequest = new Request(3,
                    Uri.parse(url),
                    null,
                    data);
            Request modifiedRequest = drmRequest;
            for (RequestModifier requestModifier : requestModifiers) {
                modifiedRequest = requestModifier.onRequest(modifiedRequest);
            }
            data = modifiedRequest.getData();
            requestHeaders = modifiedRequest.headers;
            url = modifiedRequest.getUri().toString();
        }

        // Filled by executePost and passed to the response modifiers; it is not read when there
        // are none.
        final Map<String, List<String>> responseHeaders = new HashMap<>();
        // execute request
        byte[] response = DrmUtils.executePost(url, data, requestHeaders, responseHeaders,
                connectionTimeoutMs, readTimeoutMs);

        // apply response modifiers
        if (responseModifiers != null) {
            final Response drmResponse = new Response(3,
                    Uri.parse(url), responseHeaders, response);
            Response modifiedDrmResponse = drmResponse;
            for (ResponseModifier responseModifier : responseModifiers) {
                modifiedDrmResponse = responseModifier.onResponse(modifiedDrmResponse);
            }
            response = modifiedDrmResponse.getData();
        }
        // Provisioning responses get no JSON unwrapping.
        return response;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getLicenseServerUrl();
        // A license server URL carried by the key request wins; the configured url is used only
        // when that is null or empty.
        if (TextUtils.isEmpty(url)) {
            url = configuration.url;
        }
        Log.i(TAG, "Executing DRM request to : " + url);
        Map<String, String> requestHeaders = new HashMap<>();
        // The default Content-Type follows the DRM system, and other systems get no default
        // headers.
        if (configuration.drm == Drm.Playready) {
            requestHeaders.put("Content-Type", "text/xml");
            requestHeaders.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        } else if (configuration.drm == Drm.Widevine) {
            requestHeaders.put("Content-Type", "application/octet-stream");
        }
        // Configured request parameters become headers. They are added after the defaults, so a
        // parameter named Content-Type replaces the default; null values are skipped and the rest
        // are sent via toString.
        if (configuration.requestParameters != null) {
            for (String key : configuration.requestParameters.keySet()) {
                final Object o = configuration.requestParameters.get(key);
                if (o != null) {
                    requestHeaders.put(key, o.toString());
                }
            }
        }

        Uri uri = Uri.parse(url);
        byte[] data = request.getData();
        // apply request modifiers
        if (requestModifiers != null) {
            final Request drmRequest = new Request(4, uri, requestHeaders, data);
            Request modifiedDrmRequest = drmRequest;
            for (RequestModifier requestModifier : requestModifiers) {
                modifiedDrmRequest = requestModifier.onRequest(modifiedDrmRequest);
            }
            data = modifiedDrmRequest.getData();
            // The modifier chain's header map replaces the one built above, defaults included.
            requestHeaders = modifiedDrmRequest.headers;
            uri = modifiedDrmRequest.getUri();
        }

        // execute request
        final Map<String, List<String>> responseHeaders = new HashMap<>();
        final byte[] rawResponse = DrmUtils.executePost(uri.toString(), data, requestHeaders, responseHeaders,
                connectionTimeoutMs, readTimeoutMs);
        byte[] response = rawResponse;

        // apply response modifiers
        if (responseModifiers != null) {
            // The response carries the uri that was actually posted.
            final Response drmResponse = new Response(4, uri, responseHeaders, rawResponse);
            Response modifiedDrmResponse = drmResponse;
            for (ResponseModifier responseModifier : responseModifiers) {
                modifiedDrmResponse = responseModifier.onResponse(modifiedDrmResponse);
            }
            response = modifiedDrmResponse.getData();
        }

        // unwrap the JSON license only if no modifier replaced the response data
        if (configuration.drm == Drm.Widevine) {
            // Identity comparison: a modifier that returns a new array skips unwrapping even when
            // its bytes are identical to the raw response.
            if (response != null && response == rawResponse) {
                final String s = new String(response);
                try {
                    // For example, a body {"license":"AAEC"} is returned as the three bytes 0, 1,
                    // 2. A body that is not JSON, or has no license field, raises JSONException
                    // and the raw bytes are returned. A license value that is not valid Base64
                    // makes Base64.decode throw IllegalArgumentException, which reaches the
                    // caller.
                    final JSONObject jsonObject = new JSONObject(s);
                    final String license = jsonObject.getString("license");
                    response = Base64.decode(license, Base64.DEFAULT);
                } catch (JSONException e) {
                    Log.w(TAG, "DRM response is not in JSON format!");
                }
            }
        }
        return response;
    }

}
