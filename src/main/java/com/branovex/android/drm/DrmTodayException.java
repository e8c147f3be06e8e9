/*
 * Maps a failed DRM Today license response (HTTP status code, optional body and optional response
 * headers) to an exception that carries one of the integer error codes declared here, plus an
 * optional server-supplied detail message. Callers mostly go through the static create method. It
 * picks a code and message from the status code, checks known substrings in the body, and for any
 * other status reads an XML error body. It then attaches the joined values of the
 * x-dt-error-message header, which toString appends to the standard exception text.
 */
package com.branovex.android.drm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Indicates an error during a request to a DRM Today license server.
 */
public class DrmTodayException extends Exception {

    /**
     * Integer codes stored in errorCode and returned by getErrorCode. create assigns one of them
     * according to the status code and body.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_INVALID_REQUEST = 1;
    public static final int ERROR_NOT_AUTHORIZED = 2;
    public static final int ERROR_KEY_NOT_FOUND = 3;
    /** Indicates an IO error communicating with the DRM Today service. */
    public static final int ERROR_IO_ERROR = 4;
    public static final int ERROR_PROVISIONING_FAILED = 5;
    /**
     * Indicates that too many concurrent sessions are currently in use for the current account
     * and user.
     */
    public static final int ERROR_TOO_MANY_CONCURRENT_SESSIONS = 6;
    public static final int ERROR_DEVICE_TIME = 7;

    /**
     * Possible values for {@link #errorCode}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    /**
     * Both merchant phrases are plain substring checks against the body of a 412 response, so
     * either wording leads to the "Merchant not found" message.
     */
    private static final String ERROR_BODY_MERCHANT_NOT_FOUND = "Merchant not found";

    private static final String ERROR_BODY_OMA_MERCHANT_NOT_FOUND = "Could not find merchant";
    /**
     * Checked only for 403 responses. A match raises the code from ERROR_NOT_AUTHORIZED to
     * ERROR_TOO_MANY_CONCURRENT_SESSIONS.
     */
    private static final String ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS =
        "Too many concurrent streams";

    /**
     * Looked up with an exact-key Map.get, so it only matches if the header map uses this
     * lowercase spelling.
     */
    private static final String HEADER_DT_ERROR_MESSAGE = "x-dt-error-message";

    private int errorCode;
    /**
     * Server-supplied detail text. Null unless set through the three-argument constructor or by
     * create.
     */
    private String customMessage;

    public DrmTodayException(@NonNull String message, @ErrorCode int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public DrmTodayException(@NonNull String message, @ErrorCode int errorCode, @Nullable String customMessage) {
        super(message);
        this.errorCode = errorCode;
        this.customMessage = customMessage;
    }

    /**
     * The cause variant leaves customMessage null.
     */
    public DrmTodayException(
        @NonNull String message, @ErrorCode int errorCode, Exception cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @ErrorCode
    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getCustomMessage() {
        return customMessage;
    }

    @Override
    public String toString() {
        // Appends ": " and the custom message only when one is present. For example, a custom
        // message "x" gives the base text followed by ": x".
        final String baseString = super.toString();
        if (customMessage != null) {
            return baseString + ": " + customMessage;
        } else {
            return baseString;
        }
    }

    /**
     * Creates a {@link DrmTodayException} from a HTTP status code, error body and response headers.
     *
     * @param statusCode The HTTP status code.
     * @param body       The response body.
     * @param headers    The response headers.
     * @return The {@link DrmTodayException}.
     */
    @Nullable
    public static DrmTodayException create(
        final int statusCode, @Nullable final String body, @Nullable final Map<String, List<String>> headers) {
        // Initial values that every branch of the switch below replaces.
        String message = "Merchant not found"; // code 3
        int errorCode = ERROR_KEY_NOT_FOUND;

        switch (statusCode) {
            // HttpURLConnection does not have a constant for this ... but it is an expected code.
            case 204:
                // A 204 carries no license, so it is treated like a missing key rather than a
                // success.
                errorCode = ERROR_KEY_NOT_FOUND;
                message = "The requested content could not be found";
                break;
            case 404:
                errorCode = ERROR_KEY_NOT_FOUND;
                message = "License Key not found";
                break;
            // 412 always yields ERROR_INVALID_REQUEST. The body only decides between the merchant
            // message and the generic one.
            case HttpURLConnection.HTTP_PRECON_FAILED:
                errorCode = ERROR_INVALID_REQUEST;
                if (body != null && (body.contains(ERROR_BODY_MERCHANT_NOT_FOUND)
                    || body.contains(ERROR_BODY_OMA_MERCHANT_NOT_FOUND))) {
                    message = "Merchant not found";
                } else {
                    message = "The request was invalid";
                }
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                errorCode = ERROR_NOT_AUTHORIZED;
                if (body != null && body.contains(ERROR_BODY_TOO_MANY_CONCURRENT_STREAMS)) {
                    errorCode = ERROR_TOO_MANY_CONCURRENT_SESSIONS;
                    message = "Too many concurrent sessions";
                } else {
                    message = "The license request could not be authorized";
                }
                break;
            // Any other status: a null body gives ERROR_UNKNOWN directly. Otherwise the body is
            // parsed as XML and the root element's errorMessage attribute becomes the message.
            default:
                if (body != null) {
                    message = "Unknown error";
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Refuse DTDs and entity expansion where the parser supports it
                        try {
                            // Not every parser supports this feature, so its
                            // ParserConfigurationException is swallowed and parsing continues with
                            // entity expansion switched off.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // Feature not supported by this parser
                        }
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                        Document document = documentBuilder.parse(
                            new ByteArrayInputStream(body.getBytes(Charset.forName("UTF-8"))));
                        Element documentElement = document.getDocumentElement();
                        String errorMessage = documentElement.getAttribute("errorMessage");
                        message = errorMessage;
                        // A missing asset ID keeps the key-not-found code
                        if (!errorMessage.startsWith("Missing assetIds")) {
                            errorCode = ERROR_UNKNOWN;
                        }

                    } catch (Exception ex) {
                        // Any parse failure keeps the "Unknown error" message set before the try
                        // block and forces ERROR_UNKNOWN.
                        Log.d("DrmToday", "Unable to parse error response: " + body, ex);
                        errorCode = ERROR_UNKNOWN;
                    }
                } else {
                    message = "Unknown error";
                    errorCode = ERROR_UNKNOWN;
                }
                break;
        }
        String customMessage = null;

        if (headers != null) {
            List<String> customMessages = headers.get(HEADER_DT_ERROR_MESSAGE);
            if (customMessages != null && customMessages.size() > 0) {
                // Multiple header values are merged. For example, ["a", "b"] becomes "a; b". A
                // missing or empty list leaves customMessage null.
                customMessage = StringUtils.join(customMessages, "; ");
            }
        }
        // The custom message is assigned directly on the new instance rather than through the
        // three-argument constructor.
        DrmTodayException exception = new DrmTodayException(message, errorCode);
        exception.customMessage = customMessage;

        return exception;
    }
}
