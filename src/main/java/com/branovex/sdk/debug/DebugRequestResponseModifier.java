/*
 * Logs network requests and responses whose type appears in DebugPlugin's request or response type
 * list, and returns each object unchanged to whatever calls these hooks. Each log line gives the
 * type name, the URI, the payload size ("None" when data is null) and the headers flattened into
 * "key=value" pairs.
 */
package com.branovex.sdk.debug;

import androidx.annotation.NonNull;

import com.branovex.android.network.Request;
import com.branovex.android.network.RequestModifier;
import com.branovex.android.network.Response;
import com.branovex.android.network.ResponseModifier;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class DebugRequestResponseModifier implements RequestModifier, ResponseModifier {

    private final DebugPlugin debugPlugin;

    public DebugRequestResponseModifier(DebugPlugin debugPlugin) {
        this.debugPlugin = debugPlugin;
    }

    @NonNull
    @Override
    public Request onRequest(@NonNull Request request) {
        // request.type is boxed to Integer for the lookup. The list holds distinct values because
        // the Builder skips duplicates when adding.
        if (this.debugPlugin.logRequestTypes.contains(request.type)) {
            StringBuilder b = getHeaderString(request);

            Log.i(DebugPlugin.TAG, String.format("%s-Request to '%s' [Payload: %s]. Headers: %s",
                    getRequestTypeString(request.type),
                    request.getUri(),
                    request.getData() == null ? "None" : request.getData().length + " bytes",
                    b));
        }
        // Returned as is whether or not it was logged; nothing here alters the request.
        return request;
    }

    @NonNull
    @Override
    public Response onResponse(@NonNull Response response) {
        if (this.debugPlugin.logResponseTypes.contains(response.type)) {

            StringBuilder b = getHeaderString(response);

            Log.i(DebugPlugin.TAG, String.format("%s-Response from '%s' [Payload: %s]. Headers: %s",
                    getResponseTypeString(response.type),
                    response.uri,
                            response.getData() == null ? "None" : response.getData().length + " bytes",
                    b));
        }
        return response;
    }

    @NonNull
    private StringBuilder getHeaderString(@NonNull Request request) {
        final StringBuilder b = new StringBuilder();
        if (request.headers.size() == 0) {
            b.append("None");
        } else {
            int count = 0;
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                // count starts at 0, so the first entry gets no separator and each later one is
                // preceded by ", ". An empty map prints "None" instead.
                if (count++ > 0) {
                    b.append(", ");
                }
                b.append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return b;
    }

    @NonNull
    private StringBuilder getHeaderString(@NonNull Response response) {
        final StringBuilder b = new StringBuilder();
        if (response.headers.size() == 0) {
            b.append("None");
        } else {
            int count = 0;
            for (Map.Entry<String, List<String>> e : response.headers.entrySet()) {
                if (count++ > 0) {
                    b.append(", ");
                }
                List<String> values = e.getValue();
                // Responses carry a list of values per header name, joined with commas, so a
                // header with values a and b prints as "Name=a,b".
                b.append(e.getKey()).append("=").append(StringUtils.join(values, ","));
            }
        }
        return b;
    }

    /**
     * Type 2 has no case of its own and prints as "Other", like any other unlisted value.
     */
    private String getRequestTypeString(int requestType) {
        switch (requestType) {
            case 3:
                return "DRM-Provision";
            case 4:
                return "DRM-License";
            case 0:
                return "Manifest";
            case 1:
                return "Segment";
            default:
                return "Other";
        }
    }

    /**
     * Only the two DRM types have names for responses; manifest, segment and every other value
     * print as "Unknown".
     */
    private String getResponseTypeString(int responseType) {
        switch (responseType) {
            case 3:
                return "DRM-Provision";
            case 4:
                return "DRM-License";
            default:
                return "Unknown";
        }
    }
}
