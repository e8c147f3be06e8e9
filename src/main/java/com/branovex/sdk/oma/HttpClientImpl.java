/*
 * Sends blocking HTTP GET and POST requests with OmaPlugin's timeouts and a User-Agent header, and
 * packs the body, status code and headers into a Response. Both methods read the whole body into
 * memory and disconnect in a finally block, whether the request succeeds or fails. On failure they
 * read the error stream and log the status and error text before rethrowing. GET also wraps a
 * DrmTodayException built from the status, text and headers in the IOException it throws, when
 * create returns one.
 */
package com.branovex.sdk.oma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmTodayException;
import com.branovex.android.network.UserAgent;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HttpClientImpl {

    private static final String TAG = HttpClientImpl.class.getSimpleName();

    public static Response executeGet(String url) throws IOException {
        // create a URL connection object to do a GET
        URL omaServer = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) omaServer.openConnection();
        connection.setConnectTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS);
        connection.setReadTimeout(OmaPlugin.HTTP_READ_TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", new UserAgent().toString());
        byte[] body = null;
        // HttpURLConnection.getInputStream throws an IOException for HTTP error statuses. That
        // sends the request to the catch block, where the error body can be read.
        try {
            body = IOUtils.toByteArray(connection.getInputStream());
            return new Response(body, connection.getResponseCode(), connection.getHeaderFields());
        } catch (IOException e) {
            InputStream error = connection.getErrorStream();
            final BufferedInputStream in = new BufferedInputStream(error);
            String message =  IOUtils.toString(in);

            Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            // If create returns null, the original IOException is rethrown unchanged. Otherwise
            // callers can get the DrmTodayException back through getCause.
            final DrmTodayException wrapped = DrmTodayException.create(connection.getResponseCode(), message, responseHeaders);
            IOException exceptionToThrow = e;
            if (wrapped != null) {
                exceptionToThrow = new IOException(wrapped);
            }
            Log.e(TAG, "Drm error: " +connection.getResponseCode()+ ", message: " +message);
            throw exceptionToThrow;
        } finally {
            // The finally block runs after the Response or exception is built, so the status code
            // and headers are read while the connection is still open.
            connection.disconnect();
        }
    }

    public static Response executePost(String url, byte[] postData,
                                        Map<String, String> customRequestHeaders) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL dataUrl = new URL(url);
            connection = (HttpURLConnection) dataUrl.openConnection();
            connection.setConnectTimeout(OmaPlugin.HTTP_CONNECTION_TIMEOUT_MS);
            connection.setReadTimeout(OmaPlugin.HTTP_READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            // Output is enabled only when there is a body to send; with null postData a POST goes
            // out with no body.
            connection.setDoOutput(postData != null);
            connection.setDoInput(true);
            connection.setRequestProperty("User-Agent", new UserAgent().toString());
            // Custom headers are set after User-Agent, so a User-Agent entry in the map replaces
            // the default.
            if (customRequestHeaders != null) {
                for (Map.Entry<String, String> headerEntry : customRequestHeaders.entrySet()) {
                    connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            if (postData != null) {
                // write to the URL connection
                final BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(postData);
                // Closing the buffered stream flushes the body to the connection before the
                // response is requested.
                out.close();
            }

            try {
                final BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                byte[] body = IOUtils.toByteArray(in);
                return new Response(body, connection.getResponseCode(), connection.getHeaderFields());
            } catch (IOException e) {
                final BufferedInputStream in = new BufferedInputStream(connection.getErrorStream());
                String message =  IOUtils.toString(in);
                Log.e(TAG, "Drm error: " +connection.getResponseCode()+ ", message: " +message);
                throw e;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Response {
        public final byte body[];
        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        Response(@Nullable byte[] body, int responseCode, @NonNull Map<String, List<String>> headerFields) {
            // A null body becomes an empty array, so users of body need no null check.
            this.body = body != null ? body : new byte[0];
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }

        /**
         * Collects the values of every header into one list in map order and drops the names.
         * HttpURLConnection also stores the status line under a null key, so that line appears in
         * the list too.
         */
        public List<String> getAllHeaders() {
            List<String> headers = new ArrayList<>();
            for (String key : headerFields.keySet()) {
                headers.addAll(headerFields.get(key));
            }
            return headers;
        }
    }
}
