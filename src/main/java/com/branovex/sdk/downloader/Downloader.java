/*
 * Base for the format-specific downloaders, each built from a Bundle of intent extras. build()
 * reads the content type, HD, size and codec filters from the bundle and picks the subclass. The
 * caller then runs createModel, which delivers a Download through ModelReadyCallback. The shared
 * helpers copy the bundle's custom headers and query parameters into the DataSourceFactory, and
 * prepend sideloaded subtitle tracks to a finished download.
 */
package com.branovex.sdk.downloader;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.network.DataSourceFactory;
import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.utils.SelectorUtils;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Downloader {
	protected final Bundle bundle;

	protected Downloader(Bundle bundle) {
		this.bundle = bundle;
	}

	abstract void createModel(@NonNull Context context,
		@NonNull DataSourceFactory dataSourceFactory,
		@NonNull ModelReadyCallback modelReadyCallback);

	void setDataSourceFactoryParams(@NonNull DataSourceFactory dataSourceFactory) {
		// Both nested bundles are optional; a missing one is skipped.
		setDataSourceFactoryParams(dataSourceFactory, bundle.getBundle("INTENT_HEADER_PARAMS_BUNDLE"),
			bundle.getBundle("INTENT_QUERY_PARAMS_BUNDLE"));
	}

	/**
	 * Only values stored as strings are forwarded. A key whose value is missing or not a string
	 * yields null from getString and is left out.
	 */
	static void setDataSourceFactoryParams(@NonNull DataSourceFactory dataSourceFactory,
			@Nullable Bundle customHeaderBundle, @Nullable Bundle customQueryBundle) {
		if (customHeaderBundle != null) {
			for (String key : customHeaderBundle.keySet()) {
				String val = customHeaderBundle.getString(key);
				if (val != null) {
					dataSourceFactory.addHeaderParameter(key, val);
				}
			}
		}

		if (customQueryBundle != null) {
			for (String key : customQueryBundle.keySet()) {
				String val = customQueryBundle.getString(key);
				if (val != null) {
					dataSourceFactory.addQueryParameter(key, val);
				}
			}
		}
	}

	@Nullable
	static Downloader build(@NonNull Bundle bundle) {
		// -1 marks "not given". In that case the type is guessed from the URL, and it stays -1
		// when there is no URL either.
		int contentType = bundle.getInt("INTENT_CONTENT_TYPE", -1);
		if (contentType == -1) {
			String url = bundle.getString("INTENT_URL");
			if (url != null) {
				contentType = PlayerConfig.guessFormat(url);
			}
		}

		DrmConfiguration drmConfiguration = bundle.getParcelable("INTENT_DRM_CONFIGURATION");

		// HD content is removed when HD playback is not enabled for this filter and DRM configuration
		boolean removeHdContent = !SelectorUtils.isHdPlaybackEnabled(
				bundle.getInt("INTENT_HD_CONTENT_FILTER", PlayerSDK.PLAYBACK_HD_CONTENT), drmConfiguration);

		Point videoSizeFilter = bundle.getParcelable("INTENT_VIDEO_SIZE_FILTER");
		videoSizeFilter = videoSizeFilter != null ? videoSizeFilter : PlayerSDK.VIDEO_SIZE_FILTER;
		int videoCodecFilter = bundle.getInt("INTENT_VIDEO_CODEC_FILTER", PlayerSDK.VIDEO_CODEC_FILTER);


		Downloader modelConstructor = null;
		// Only 0, 2 and 3 map to a downloader. Any other value, including a type that could not be
		// worked out, makes build return null. Only the file downloader skips the size and codec
		// filters.
		switch (contentType) {
			case 0:
				modelConstructor = new DashDownloader(bundle, removeHdContent, videoCodecFilter, videoSizeFilter);
				break;

			case 2:
				modelConstructor = new SmoothStreamingDownloader(bundle, removeHdContent, videoCodecFilter, videoSizeFilter);
				break;

			case 3:
				modelConstructor = new FileDownloader(bundle, removeHdContent);
				break;
		}

		return modelConstructor;
	}

	/**
	 * Each sideloaded subtitle gets a track index counting down from Integer.MAX_VALUE. With two
	 * subtitles the first gets MAX_VALUE and the second MAX_VALUE - 1.
	 */
	protected void addSideloadedTracks(Download download) {
		ArrayList<Bundle> sideloadedTracks = bundle.getParcelableArrayList(
			"INTENT_SUBTITLE_BUNDLE_ARRAYLIST");

		if (sideloadedTracks != null && sideloadedTracks.size() != 0) {
			int trackIndex = Integer.MAX_VALUE;
			ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<>(sideloadedTracks.size());
			ArrayList<TrackDownload> subtitleTrackDownloads = new ArrayList<>(sideloadedTracks.size());
			// This loop variable shadows the bundle field, so the keys below are read from each
			// subtitle's own bundle.
			for (Bundle bundle : sideloadedTracks) {
				String name = bundle.getString("INTENT_SUBTITLE_NAME");
				String language = bundle.getString("INTENT_SUBTITLE_LANGUAGE");
				String mimeType = bundle.getString("INTENT_SUBTITLE_MIME_TYPE");
				String url = bundle.getString("INTENT_SUBTITLE_URL");

				SubtitleTrack subtitleTrack = new SubtitleTrack();
				subtitleTrack.setLanguage(language);
				subtitleTrack.setMimeType(mimeType);
				subtitleTrack.setName(name);
				subtitleTrack.setUrl(url);
				subtitleTrack.setSideloaded(true);
				subtitleTrack.setTrackIndex(trackIndex);
				subtitleTracks.add(subtitleTrack);

				TrackDownload sideloadedDownload = new TrackDownload(subtitleTrack, download.getContentType());
				sideloadedDownload.trackIndex = trackIndex;
				subtitleTrackDownloads.add(sideloadedDownload);

				trackIndex--;
			}

			//Merge the sideloaded tracks with the tracks already in the download
			if (subtitleTracks.size() > 0 && download.getSubtitleTracks() != null) {
				// Sideloaded entries come first in the merged list, followed by any tracks the
				// download already had.
				Collections.addAll(subtitleTracks, download.getSubtitleTracks());
			}
			download.setSubtitleTracks(subtitleTracks);

			if (subtitleTrackDownloads.size() > 0 && download.getSubtitleTrackDownloads() != null) {
				Collections.addAll(subtitleTrackDownloads, download.getSubtitleTrackDownloads());
			}
			download.setSubtitleTrackDownloads(subtitleTrackDownloads);
		}
	}

	public interface ModelReadyCallback {
		void onModelAvailable(@NonNull Download download);

		void onError(@NonNull Exception e);
	}
}
