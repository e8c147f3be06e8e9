/*
 * Path arithmetic on uris that keeps the scheme and authority and drops the query and fragment.
 */
package com.branovex.utils;

import android.net.Uri;

import java.util.List;

/** Uri helpers of the SDK: parent folder and lowest common ancestor. */
public final class UriUtils {
    private UriUtils() {}

    public static Uri parent(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Example: /a/b/c.m3u8 gives /a/b, and a uri with no segments gives /.
        Uri.Builder b = uri.buildUpon().path("/").query(null).fragment(null);
        for (int i = 0; i < segments.size() - 1; i++) b.appendPath(segments.get(i));
        return b.build();
    }

    /** The deepest uri both lie under (same scheme and authority), or null. */
    public static Uri getLca(Uri a, Uri b) {
        if (a == null || b == null) return null;
        // String.valueOf makes two missing schemes, or two missing authorities, count as equal.
        if (!String.valueOf(a.getScheme()).equals(String.valueOf(b.getScheme()))
                || !String.valueOf(a.getAuthority()).equals(String.valueOf(b.getAuthority()))) return null;
        List<String> sa = a.getPathSegments(), sb = b.getPathSegments();
        Uri.Builder builder = a.buildUpon().path("/").query(null).fragment(null);
        // Segments are kept while both paths agree: /v/1/a.mpd and /v/2/b.mpd give /v. Two equal
        // uris give their whole path.
        for (int i = 0; i < Math.min(sa.size(), sb.size()) && sa.get(i).equals(sb.get(i)); i++) builder.appendPath(sa.get(i));
        return builder.build();
    }
}
