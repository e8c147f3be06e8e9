/*
 * Prepares DRM Today license requests from a DrmTodayConfiguration. appendRequestProperties fills
 * a header map with Base64 custom data, an optional auth token and DRM-specific content type and
 * SOAP headers. createLicenseUri starts from the configuration's resolved license URL and adds
 * logging, session, user and time query parameters, followed by optional asset and variant IDs.
 */
package com.branovex.android.drm;

import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.branovex.utils.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DrmTodayUriFactory {

    private static final String TAG = "DrmTodayUriFactory";

    private static final String DRMTODAY_SESSION_ID_PARAM = "sessionId";
    private static final String DRMTODAY_USER_ID_PARAM = "userId";
    private static final String DRMTODAY_DRM_TIME_PARAM = "drmTime";
    private static final String DRMTODAY_LOG_REQUEST_ID_PARAM = "logRequestId";
    private static final String DRMTODAY_ASSET_ID_PARAM = "assetId";
    private static final String DRMTODAY_VARIANT_ID_PARAM = "variantId";

    /**
     * Produces text such as eight date digits, "T", six time digits, a dot, three millisecond
     * digits and a literal "Z". This instance is shared by every call.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'",
            Locale.US);

    static {
        // The zone must be UTC, because the pattern writes a fixed "Z" instead of the real offset.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static void appendRequestProperties(@NonNull final DrmTodayConfiguration config,
            @NonNull final Map<String, String> props) {
        final String json = config.getCustomDataJSON();
        Log.d(TAG, "DRMToday Custom data: " + json);

        // Flag 2 is Base64.NO_WRAP, so the encoded JSON contains no line breaks that would break
        // the header value.
        props.put("dt-custom-data", Base64.encodeToString(json.getBytes(), 2));

        if (config.authToken != null) {
            Log.d(TAG, "Adding authToken to request properties");
            props.put("x-dt-auth-token", config.authToken);
        }

        // Only PlayReady and Widevine get a Content-Type. Other DRM types leave any existing value
        // in props untouched.
        if (config.drm == Drm.Playready) {
            Log.d(TAG, "Setting content-type to text/xml");
            props.put("Content-Type", "text/xml");
        } else if (config.drm == Drm.Widevine) {
            Log.d(TAG, "Setting content-type to application/octet-stream");
            props.put("Content-Type", "application/octet-stream");
        }

        if (config.drm == Drm.Playready) {
            Log.d(TAG, "Setting SOAPAction for PlayReady request");
            props.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
    }

    /**
     * Stamps the request with the current UTC time. The two-argument overload lets callers supply
     * their own drmTime.
     */
    public static Uri.Builder createLicenseUri(@NonNull final DrmTodayConfiguration config) {
        return createLicenseUri(config, getTimeStampInISO8601Format());
    }

    public static Uri.Builder createLicenseUri(@NonNull final DrmTodayConfiguration config, final String drmTime) {
        if (config == null) {
            throw new NullPointerException("No DRMToday configuration specified");
        }

        if (config.url == null) {
            throw new NullPointerException("No DRMToday URL specified in configuration");
        }

        // The builder is used for generating the final URI which will contain the mandatory parameters and
        // the optional ones if specified.
        final Uri.Builder uriBuilder = Uri.parse(config.getUrl()).buildUpon();

        // Parameters are appended to the URL returned by config.getUrl(), which for Onboard
        // configurations is the ROAP URL plus the DRM path. The four mandatory values are always
        // added in this order.
        uriBuilder //
                .appendQueryParameter(DRMTODAY_LOG_REQUEST_ID_PARAM, config.requestId) //
                .appendQueryParameter(DRMTODAY_SESSION_ID_PARAM, config.sessionId) //
                .appendQueryParameter(DRMTODAY_USER_ID_PARAM, config.userId) //
                .appendQueryParameter(DRMTODAY_DRM_TIME_PARAM, drmTime);
        // Null or empty asset and variant IDs are omitted entirely rather than sent as empty
        // parameters.
        if (config.assetId != null && !config.assetId.isEmpty()) {
            uriBuilder.appendQueryParameter(DRMTODAY_ASSET_ID_PARAM, config.assetId);
        }
        if (config.variantId != null && !config.variantId.isEmpty()) {
            uriBuilder.appendQueryParameter(DRMTODAY_VARIANT_ID_PARAM, config.variantId);
        }
        return uriBuilder;
    }

    /**
     * Formats the actual time in ISO8601 in UTC timezone (GMT).
     *
     * @return A string representing the formatted time.
     */
    @NonNull
    private static String getTimeStampInISO8601Format() {
        // Format the current time in ISO8601 in UTC timezone GMT.
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        return TIME_FORMAT.format(date);
    }
}
