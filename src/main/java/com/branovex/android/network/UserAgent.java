package com.branovex.android.network;

import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.branovex.android.PlayerSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * See https://tools.ietf.org/html/rfc2616#page-124.
 */
public class UserAgent {

    private static final String SEPARATOR = " ";
    private static final String EQUAL = "/";

    private static final String BRANOVEX_SDK = "branoVexAndroidSDK";
    private static final String EXO_VERSION = "ExoPlayerLib";
    private static final String DEVICE_ID = "Device";
    private static final String MODEL = "Model";
    private static final String API_LEVEL = "Api";

    /**
     * Mutable global; when true, toString removes every character outside printable ASCII 0x20 to
     * 0x7E from the whole header value.
     */
    public static boolean STRIP_NON_ASCII_CHARACTERS = true;

    /**
     * Shared static HashMap with no synchronization; entries are appended in HashMap iteration
     * order, which is not registration order.
     */
    private static final Map<String, String> EXTRA_VALUES = new HashMap<>();

    private static final String UNAVAILABLE = "UNAVAILABLE";

    /**
     * This methods allows to register additional values to be included in the User-Agent header of all calls the SDK makes.
     * Values will be included at the end of the User-Agent header. Spaces are replaced by underscores and
     * non-ASCII characters might be removed (see {@link #STRIP_NON_ASCII_CHARACTERS}).
     *
     * @param key   of the additional entry. Must not be {@code null}.
     * @param value if {@code null} is passed then the value is removed. Otherwise the value will be set.
     */
    public static void register(@NonNull String key, @NonNull String value) {
        if (key == null) {
            throw new NullPointerException("NULL key can not be registered");
        }
        // A null value removes the key even though the parameter is marked @NonNull; removing a
        // key that was never registered has no effect.
        if (value != null) {
            EXTRA_VALUES.put(key, value);
        } else {
            if (EXTRA_VALUES.containsKey(key)) {
                EXTRA_VALUES.remove(key);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(model());
        sb.append(apiVersion());
        sb.append(exoVersion());
        sb.append(deviceId());

        for (Map.Entry<String, String> entry : EXTRA_VALUES.entrySet()) {
            sb.append(encode(entry.getKey(), entry.getValue()));
        }

        // Result has the form "branoVexAndroidSDK/4.2.11 (Model/X Api/28 ExoPlayerLib/2.9.6
        // Device/... )" with the trailing space inside the parentheses trimmed.
        String result = versionName() + "(" + sb.toString().trim() + ")";

        if (STRIP_NON_ASCII_CHARACTERS) {
            result = result.replaceAll("[^\\x20-\\x7E]", "");
        }

        return result;
    }

    private String encode(String key, String value) {
        // replaceAll treats SEPARATOR as a regex; a single space matches only literal spaces, so
        // tabs and other whitespace stay. A null key or value throws NullPointerException.
        return key.replaceAll(SEPARATOR,"_") + EQUAL + value.replaceAll(SEPARATOR, "_") + SEPARATOR;
    }

    private String versionName() {
        return encode(BRANOVEX_SDK, "4.2.11");
    }

    private String exoVersion() {
        return encode(EXO_VERSION, "2.9.6");
    }

    private String deviceId() {
        // Any failure, such as a missing context, yields "Device/UNAVAILABLE". A null ANDROID_ID
        // is also caught here, since encode throws on a null value.
        try {
            return encode(DEVICE_ID,
                    Settings.Secure.getString(PlayerSDK.getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID));
        } catch (Throwable t) {
            return encode(DEVICE_ID, UNAVAILABLE);
        }
    }

    private String model() {
        return encode(MODEL, Build.MODEL);
    }

    private String apiVersion() {
        return encode(API_LEVEL, Integer.toString(Build.VERSION.SDK_INT));
    }
}
