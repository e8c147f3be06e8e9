/*
 * Implements an ExoPlayer DataSource that streams one entry of a local zip file; the URI path runs
 * through the zip file to the entry. open splits that path, takes a shared ZipFile from a static
 * reference-counted cache, skips to the requested position and sets how many bytes remain. read
 * serves at most that many bytes, and close releases both the stream and the cache reference.
 */
package com.branovex.android.downloader;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A {@link DataSource} to read entries from local zip files.
 * The uri must be something like zip:///path/<zip file>/<entry path>
 */
public class ZipDataSource implements DataSource {

	/**
	 * Wraps every IOException from this source, so callers see one exception type.
	 */
	public static class ZipDataSourceException extends IOException {
		public ZipDataSourceException(IOException e) {
			super(e);
		}
	}

	private final boolean isNetwork;
	private final List<TransferListener> listeners;

	private InputStream fileInputStream;
	@Nullable
	private DataSpec dataSpec;
	private boolean opened;
	private Uri uri;
	private long bytesRemaining;

	/**
	 * Keyed by the zip file's absolute path and guarded by synchronizing on the map itself, so
	 * sources reading entries of one container share a single ZipFile.
	 */
	private static final Map<String, OpenZipFile> ZIP_ENTRY_CACHE = new HashMap<>();

	// Shared zip file handle with a reference count
	private static class OpenZipFile {
		public OpenZipFile(ZipFile zipFile) {
			this.file = zipFile;
			openCount = 1;
		}

		ZipFile file;
		int openCount;
	}


	/**
	 * Remembers which cache entry this source holds, so close and a failed open release that same
	 * reference.
	 */
	private String zipFilePath;

	public ZipDataSource() {
		this(null);
	}

	public ZipDataSource(TransferListener listener) {
		this.listeners = new ArrayList<>();
		this.isNetwork = false;

		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public Map<String, List<String>> getResponseHeaders() {
		return Collections.emptyMap();
	}

	@Override
	public void addTransferListener(TransferListener transferListener) {
		if (transferListener != null) {
			listeners.add(transferListener);
		}
	}

	@Override
	public long open(DataSpec dataSpec) throws ZipDataSourceException {
		try {
			this.dataSpec = dataSpec;
			uri = dataSpec.uri;
			Pair<String, String> p = ContainerUtils.splitEntryPath(uri);
			if (p == null) {
				throw new FileNotFoundException("Zip file " + uri + " not found!");
			}

			this.zipFilePath = p.first;


			ZipFile zipFile = openZipFile(p.first);
			ZipEntry entry = zipFile.getEntry(p.second);

			if (entry == null) {
				throw new FileNotFoundException("Entry " + p.second + " not found in " + uri.getPath());
			}

			fileInputStream = zipFile.getInputStream(entry);
			seekTo(dataSpec);
			// With no requested length, the rest of the entry from the start position is served.
			// For example, a 1000-byte entry opened at 200 gives 800. A position past the end
			// makes the value negative and fails with EOFException.
			bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? entry.getSize() - dataSpec.position : dataSpec.length;
			if (bytesRemaining < 0) {
				throw new EOFException();
			}

		} catch (IOException e) {
			IOUtils.closeQuietly(fileInputStream);
			fileInputStream = null;
			closeZipFile(zipFilePath);
			zipFilePath = null;
			throw new ZipDataSourceException(e);
		}

		opened = true;
		for (TransferListener transferListener : listeners) {
			transferListener.onTransferStart(this, dataSpec, isNetwork);
		}

		return bytesRemaining;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws ZipDataSourceException {
		if (bytesRemaining == 0) {
			return C.RESULT_END_OF_INPUT;
		} else {
			int bytesRead;
			try {
				// The read is capped at bytesRemaining, so it never runs past the requested range.
				bytesRead = fileInputStream.read(buffer, offset, (int) Math.min(bytesRemaining, length));
			} catch (IOException e) {
				throw new ZipDataSourceException(e);
			}

			if (bytesRead > 0) {
				bytesRemaining -= bytesRead;
				for (TransferListener transferListener : listeners) {
					transferListener.onBytesTransferred(this, dataSpec, isNetwork, bytesRead);
				}
			}

			return bytesRead;
		}
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public void close() throws ZipDataSourceException {
		uri = null;
		try {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			closeZipFile(zipFilePath);
		} catch (IOException e) {
			throw new ZipDataSourceException(e);
		} finally {
			zipFilePath = null;
			fileInputStream = null;
			if (opened) {
				opened = false;
				for (TransferListener transferListener : listeners) {
					transferListener.onTransferEnd(this, dataSpec, isNetwork);
				}
			}
		}
		dataSpec = null;
	}

	private void seekTo(DataSpec dataSpec) throws IOException {

		// skip may move fewer bytes than asked, so it loops; a call that moves nothing while bytes
		// remain counts as a failed seek.
		long toSkip = dataSpec.position;
		while (toSkip > 0) {
			long skipped = fileInputStream.skip(toSkip);
			toSkip -= skipped;
			if (skipped == 0 && toSkip > 0) {
				throw new IOException("Unable to seek to position in " + uri);
			}
		}
	}

	/**
	 * Returns the cached handle with its count raised, or opens the file and caches it with a
	 * count of one. Each call needs one matching closeZipFile for the same path.
	 */
	private static ZipFile openZipFile(String path) throws IOException {
		synchronized (ZIP_ENTRY_CACHE) {
			OpenZipFile o = ZIP_ENTRY_CACHE.get(path);

			if (o != null) {
				o.openCount++;
				return o.file;
			} else {
				ZipFile zip = new ZipFile(path);
				o = new OpenZipFile(zip);
				ZIP_ENTRY_CACHE.put(path, o);
				return zip;
			}
		}
	}

	/**
	 * Drops one reference and closes and uncaches the ZipFile when none remain. An unknown path,
	 * including null, is ignored, and a close error is swallowed.
	 */
	private static void closeZipFile(String path) {
		synchronized (ZIP_ENTRY_CACHE) {
			OpenZipFile zip = ZIP_ENTRY_CACHE.get(path);
			if (zip == null) {
				return;
			}
			zip.openCount--;
			if (zip.openCount <= 0) {
				try {
					zip.file.close();
				} catch (IOException ignored) {
				}
				ZIP_ENTRY_CACHE.remove(path);
			}
		}
	}


}
