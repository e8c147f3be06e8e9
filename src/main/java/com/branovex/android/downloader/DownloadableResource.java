/*
 * Maps a remote resource URI to a file under a download root. Without a master manifest URL, or
 * when pathComesFromHostUrl is false, the path is "/host/path" under root. Otherwise the common
 * ancestor directory of the manifest and the resource is stripped from the resource's local path,
 * so files keep their layout relative to the manifest.
 */
package com.branovex.android.downloader;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.FileHelper;
import com.branovex.utils.UriUtils;

import java.io.File;

public class DownloadableResource {

	public Uri uri;
	public String target;
	public int type;
	public long length;

	public static File createTarget(@NonNull Uri resource, @NonNull File root, @Nullable String masterManifestUrl, boolean pathComesFromHostUrl) {

		final String masterManifestUrlLca;
		if (masterManifestUrl != null && pathComesFromHostUrl) {
			masterManifestUrlLca = getLca(masterManifestUrl, resource);
		} else {
			masterManifestUrlLca = null;
		}
		String path;
		if (masterManifestUrlLca == null) {
			final String resourceHost = resource.getHost();
			String resourcePath = resourceHost != null ? "/" + resource.getHost() + resource.getPath() : resource.getPath();
			path = resourcePath;
		} else {
			String resourcePath = FileHelper.convertToLocalFilePath(resource);
			if (!masterManifestUrlLca.isEmpty()) {
				// Strip Manifest Lca from resource path. If the resource came from a different host this path will not match
				if (resourcePath.startsWith(masterManifestUrlLca)) {
					resourcePath = resourcePath.substring(masterManifestUrlLca.length());
				}
			}

			path = resourcePath;
		}

		return new File(root, path);
	}

	@Nullable
	private static String getLca(@NonNull String masterUrl, @NonNull Uri resource) {
		// Both URIs are cut to their parent directories before the common ancestor is taken. A
		// host on the ancestor is prefixed as "/host", which matches the form built in the
		// no-ancestor case.
		Uri masterDir = UriUtils.parent(Uri.parse(masterUrl));
		Uri resourceDir = UriUtils.parent(resource);
		Uri lca = UriUtils.getLca(masterDir, resourceDir);

		String path = null;
		if (lca != null) {
			path = lca.getPath();
			if (lca.getHost() != null) {
				path = "/" + lca.getHost() + lca.getPath();
			}
		}
		return path;
	}
}
