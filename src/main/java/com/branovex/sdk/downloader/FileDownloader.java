/*
 * Builds the download model for content fetched as one file: the whole URL becomes a single chunk.
 * createModel applies the bundle's headers and query parameters, then hands loading to a
 * ChunkProviderHandler with this class as its callbacks. The handler calls parseManifest to build
 * the Download, then onManifestLoaded or onError, which add sideloaded subtitles and forward the
 * result to the caller's ModelReadyCallback.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.DataSourceFactory;

import java.io.File;
import java.io.IOException;

class FileDownloader extends Downloader implements ChunkProviderHandler.Callbacks {

	private final Looper downloadLooper;

	private String manifestUrl;

	private final String downloadId;
	private final String baseFolder;
	private final DrmConfiguration drmConfiguration;
	private final boolean removeHdContent;

	private Context context;
	private DataSourceFactory dataSourceFactory;
	private ChunkProviderHandler handler;
	private ModelReadyCallback modelReadyCallback;

	FileDownloader(@NonNull Bundle bundle, boolean removeHdContent) {
		this(bundle, removeHdContent, null);
	}

	/**
	 * The looper may be null, as it is from the two-argument constructor, and is passed unchanged
	 * to ChunkProviderHandler.
	 */
	FileDownloader(@NonNull Bundle bundle, boolean removeHdContent, @Nullable Looper downloadLooper) {
		super(bundle);
		this.manifestUrl = bundle.getString("INTENT_URL");
		this.downloadId = bundle.getString("INTENT_DOWNLOAD_ID");
		this.baseFolder = bundle.getString("INTENT_DOWNLOAD_FOLDER");
		this.drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");
		this.removeHdContent = removeHdContent;
		this.downloadLooper = downloadLooper;
	}

	@Override
	void createModel(@NonNull Context context, @NonNull DataSourceFactory dataSourceFactory, @NonNull ModelReadyCallback modelReadyCallback) {
		setDataSourceFactoryParams(dataSourceFactory);

		this.context = context;
		this.dataSourceFactory = dataSourceFactory;
		this.modelReadyCallback = modelReadyCallback;

		handler = new ChunkProviderHandler(context, dataSourceFactory, this, bundle, downloadLooper);
		handler.loadManifest(manifestUrl);
	}

	/**
	 * Before createModel has stored a callback, results from the handler are dropped.
	 */
	@Override
	public void onError(Exception e) {
		if (modelReadyCallback != null) {
			modelReadyCallback.onError(e);
		}
	}

	@Override
	public void onManifestLoaded(Download newDownload) {
		if (modelReadyCallback != null) {
			addSideloadedTracks(newDownload);
			modelReadyCallback.onModelAvailable(newDownload);
		}
	}

	@Override
	public Download parseManifest(String urlString, DataSourceInputStream dataSourceInputStream) throws IOException, InterruptedException {
		Download download = new Download(downloadId, urlString, new File(baseFolder), false);
		download.setDrmConfiguration(drmConfiguration);

		Uri uri = Uri.parse(urlString);

		DownloadChunk downloadChunk = new DownloadChunk(uri, 3, -1,
			-1L, -1L, 0L, dataSourceInputStream.getEstimatedSize());
		downloadChunk.index = download.generateChunkIndex();
		downloadChunk.trackIndex = 0;
		downloadChunk.file = baseFolder + "/" + uri.getLastPathSegment();
		download.setChunks(new DownloadChunk[]{downloadChunk});

		download.setLocalManifestUrl(downloadChunk.file);
		download.setContentType(3);

		return download;
	}

}
