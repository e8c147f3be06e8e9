package com.branovex.android.downloader;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.IOUtils;
import com.branovex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerUtils {

	/**
	 * Reads the meta.json from a container file. Returns null if none could be found.
	 */
	@Nullable
	public static JSONObject readMetaData(@NonNull File file) throws IOException, JSONException {

		ZipFile zip = null;
		InputStream is = null;
		try {
			zip = new ZipFile(file);
			// A missing meta.json gives null rather than an exception.
			ZipEntry entry = zip.getEntry("meta.json");
			if (entry == null) {

				return null;
			}
			is = zip.getInputStream(entry);
			return new JSONObject(IOUtils.toString(is));
		} finally {
			// Both handles are released even when parsing fails; the zip is closed last.
			IOUtils.closeQuietly(is);
			if (zip != null)
				zip.close();
		}
	}

	/**
	 * Returns the URI of the Manifest which is contained in a downloaded package
	 *
	 * @param file the zip file
	 * @return the zip uri pointing to the Manifest entry inside the container
	 */
	public static Uri getManifestUrl(@NonNull File file) throws IOException, JSONException {
		JSONObject meta = readMetaData(file);
		return getManifestUrl(file, meta);
	}

	/**
	 * A null meta, as readMetaData returns when meta.json is absent, is turned into an
	 * IOException.
	 */
	public static Uri getManifestUrl(@NonNull File file, @NonNull JSONObject meta) throws IOException, JSONException {
		if (meta == null) {
			throw new IOException("No meta-data found in zip file");
		}
		// getString throws JSONException when the key is missing.
		String m = meta.getString("manifest");
		if (m == null) {
			throw new IOException("No Manifest entry found in meta-data");
		}
		// Builds zip:<absolute file path>/<manifest entry>, so the container path and the entry
		// path form one URI path.
		Uri.Builder mBuilder = new Uri.Builder().scheme("zip").encodedPath(file.getAbsolutePath()).appendEncodedPath(m);
		return mBuilder.build();
	}


	/**
	 * Returns the zip file contained in a URI.
	 *
	 * @param uri the zip uri
	 * @return a pair where the first element is the absolute path of the container file e.g. /mydir/my.zip and
	 * the second one is the path inside the zip e.g. sub/folder/file or null if no zip could be found.
	 */
	public static Pair<String, String> splitEntryPath(Uri uri) {
		// Drops trailing path segments one at a time until the remaining prefix names an existing
		// file. For /a/b.zip/x/y, /a/b.zip/x/y and /a/b.zip/x are tried before /a/b.zip matches,
		// giving ("/a/b.zip", "x/y").
		List<String> contentPath = new ArrayList<>(uri.getPathSegments());
		List<String> entryPath = new ArrayList<>();
		File f;
		for (int i = contentPath.size() - 1; i >= 0; i--) {

			f = new File("/", StringUtils.join(contentPath, "/"));
			if (f.exists()) {
				return new Pair<String, String>(f.getAbsolutePath(), StringUtils.join(entryPath, "/"));
			}
			// Moves the last segment to the front of the entry path, keeping its order.
			entryPath.add(0, contentPath.remove(i));

		}
		// Null when no prefix of the path exists on disk.
		return null;
	}
}
