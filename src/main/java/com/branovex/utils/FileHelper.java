/*
 * Static helpers for local storage paths and for deleting directory trees.
 */
package com.branovex.utils;

import android.net.Uri;

import java.io.File;

/** File helpers of the SDK: the local path a remote resource is stored under, recursive delete. */
public final class FileHelper {
    private FileHelper() {}

    /** The host and path of the uri as a relative local path ("host/a/b.mp4"). */
    public static String convertToLocalFilePath(Uri uri) {
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Example: host media and path /a/b.mp4 give "media/a/b.mp4". With neither a host nor a
        // path, the result is empty.
        return (host + (path.startsWith("/") ? path : "/" + path)).replaceAll("^/+", "");
    }

    public static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        // Children are deleted first because a non-empty directory cannot be deleted. Only the
        // result of the top-level delete is returned.
        if (children != null) for (File child : children) deleteRecursive(child);
        return file.delete();
    }
}
