/*
 * Stores the track choices for a download as JSON in a file named download.info beside the
 * downloaded content, and reads them back. write stores video indices as given, audio and text
 * tracks as composite indices built from each track's original group and track index, and
 * sideloaded subtitles as objects. load parses the same keys, and the getters turn stored
 * composite indices back into group/track overrides on each call. A missing, unreadable or
 * malformed part leaves only its own field null instead of failing.
 */
package com.branovex.android.downloader;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.TrackIndexOverride;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {

	private static final String TAG = "ContentValues";

	static final String FILE_NAME = "download.info";
	private static final String VIDEO_TRACKS_KEY = "videoTracks";
	private static final String AUDIO_TRACKS_KEY = "audioTracks";
	private static final String TEXT_TRACKS_KEY = "textTracks";
	private static final String SIDELOADED_TRACKS_KEY = "sideloadedTracks";

	private static final String KEY_SIDELOADED_TRACK_TYPE = "type";
	private static final String KEY_SUBTITLE_URL = "SUBTITLE_URL";
	private static final String KEY_SUBTITLE_MIME = "SUBTITLE_MIME";
	private static final String KEY_SUBTITLE_LANGUAGE = "SUBTITLE_LANGUAGE";
	private static final String KEY_SUBTITLE_NAME = "SUBTITLE_NAME";


	/**
	 * Each track field is null when no file was found or its key could not be parsed, and an empty
	 * array or list when the stored JSON array was empty.
	 */
	@Nullable
	public final int[] videoTracks;

	@Nullable
	private final int[] audioTracks;
	@Nullable
	private final int[] subtitleTracks;
	@Nullable
	private final List<Track> sideloadedTracks;

	private DownloadInfo(@Nullable int[] videoTracks, @Nullable int[] audioTrack, @Nullable int[] subtitleTracks, @Nullable List<Track> sideloadedTracks) {
		this.videoTracks = videoTracks;
		this.audioTracks = audioTrack;
		this.subtitleTracks = subtitleTracks;
		this.sideloadedTracks = sideloadedTracks;
	}

	@Nullable
	public List<TrackIndexOverride> getAudioTracks() {
		// A new list is built from the stored composite indices on every call.
		return fromCompositeIndexArray(audioTracks);
	}

	@Nullable
	public List<TrackIndexOverride> getSubtitleTracks() {
		return fromCompositeIndexArray(subtitleTracks);
	}

	@Nullable
	public List<Track> getSideloadedTracks() {
		return sideloadedTracks;
	}

	@NonNull
	public static DownloadInfo load(String localPath) {

		// load never throws: an empty or unparsable path, or one that is not a local file URI,
		// gives an info with every field null.
		if (localPath == null || localPath.isEmpty()) {
			return new DownloadInfo(null, null, null, null);
		}

		Uri uri = null;
		try {
			uri = Uri.parse(localPath);
		} catch (Exception ignored) {
			return new DownloadInfo(null, null, null, null);
		}
		if (!Util.isLocalFileUri(uri)) {
			return new DownloadInfo(null, null, null, null);
		}


		// The file is looked up in the directory that holds the local file, the same place write
		// puts it.
		File downloadInfo = new File(new File(uri.getPath()).getParentFile(), FILE_NAME);
		int[] videoTracks = null;
		int[] audioTracks = null;
		int[] subtitleTracks = null;
		List<Track> sideloadedTracks = null;
		if (downloadInfo.exists()) {
			JSONObject downloadInfoData = null;
			// If the whole file fails to read or parse, the error is logged and every field stays
			// null.
			try {
				String jsonContents = IOUtils.toString(new BufferedInputStream(new FileInputStream(downloadInfo)));
				downloadInfoData = new JSONObject(jsonContents);
			} catch (Exception e) {
				Log.e(TAG, "Unable to parse download.info: " + e.getMessage());
			}
			if (downloadInfoData != null) {
				// Each key is parsed in its own try block, so one missing or malformed array nulls
				// only its own field while the others are still read.
				try {
					videoTracks = readJSONIntArray(downloadInfoData.getJSONArray(VIDEO_TRACKS_KEY));
				} catch (Exception e) {
					Log.w(TAG, "Unable to parse download.info video tracks: " + e.getMessage());
				}
				try {
					audioTracks = readJSONIntArray(downloadInfoData.getJSONArray(AUDIO_TRACKS_KEY));
				} catch (Exception e) {
					Log.w(TAG, "Unable to parse download.info audio tracks: " + e.getMessage());
				}

				try {
					subtitleTracks = readJSONIntArray(downloadInfoData.getJSONArray(TEXT_TRACKS_KEY));
				} catch (Exception e) {
					Log.w(TAG, "Unable to parse download.info text tracks: " + e.getMessage());
				}

				try {
					sideloadedTracks = readSideloadedArray(downloadInfoData.getJSONArray(SIDELOADED_TRACKS_KEY));
				} catch (Exception e) {
					Log.w(TAG, "Unable to parse download.info sideloaded tracks: " + e.getMessage());
				}
			}
		}
		return new DownloadInfo(videoTracks, audioTracks, subtitleTracks, sideloadedTracks);
	}

	/**
	 * Builds the full JSON first and then overwrites download.info in the parent directory of
	 * localPath. A JSON error is rethrown as IOException, and the writer is closed in the finally
	 * block.
	 */
	public static void write(final String localPath, final int[] videoTracks, final Track[] audioTracks, final Track[] textTracks, final Track[] sideloadedTracks) throws IOException {
		JSONObject meta = new JSONObject();
		BufferedWriter wr = null;
		try {
			meta.put(VIDEO_TRACKS_KEY, toJSONArray(videoTracks));
			// A null audio or text array becomes an empty JSON array, because
			// toCompositeIndexArray returns null and toJSONArray(int[]) writes nothing for null.
			meta.put(AUDIO_TRACKS_KEY, toJSONArray(toCompositeIndexArray(audioTracks)));
			meta.put(TEXT_TRACKS_KEY, toJSONArray(toCompositeIndexArray(textTracks)));
			meta.put(SIDELOADED_TRACKS_KEY, toJSONArray(sideloadedTracks));
			File downloadInfo = new File(new File(localPath).getParentFile(), FILE_NAME);
			wr = new BufferedWriter(new FileWriter(downloadInfo));
			wr.write(meta.toString());
		} catch (JSONException e) {
			throw new IOException("Error while writing Manifest meta-data: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(wr);
		}
	}

	/**
	 * Only SubtitleTrack entries are written; null entries and other track types are skipped. A
	 * JSON error ends the loop, and the items added so far are returned.
	 */
	private static JSONArray toJSONArray(Track[] tracks) {
		JSONArray array = new JSONArray();

		if (tracks != null) {
			try {
				for (Track track : tracks) {
					if (track != null) {
						JSONObject item = new JSONObject();
						if (track instanceof SubtitleTrack) {
							SubtitleTrack sub = (SubtitleTrack) track;
							item.put(KEY_SUBTITLE_URL, sub.getUrl());
							item.put(KEY_SUBTITLE_MIME, sub.getMimeType());
							item.put(KEY_SUBTITLE_LANGUAGE, sub.getLanguage());
							item.put(KEY_SUBTITLE_NAME, sub.getName());
							// 2 marks a sideloaded text track
							item.put(KEY_SIDELOADED_TRACK_TYPE, 2);
							array.put(item);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}

	/**
	 * Null and empty input both give an empty JSON array.
	 */
	private static JSONArray toJSONArray(int[] tracks) {
		JSONArray array = new JSONArray();
		if (tracks != null && tracks.length > 0) {
			for (int index : tracks) {
				array.put(index);
			}
		}
		return array;
	}

	/**
	 * Throws JSONException when an entry is not an int, which load turns into a null field.
	 */
	private static int[] readJSONIntArray(JSONArray tracks) throws JSONException {
		if (tracks == null || tracks.length() == 0) {
			return new int[0];
		}
		int result[] = new int[tracks.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tracks.getInt(i);
		}
		return result;
	}

	/**
	 * Entries are read one at a time. A malformed entry is logged and skipped, and any type other
	 * than 2 is logged and dropped, so the result can be shorter than the JSON array.
	 */
	private static List<Track> readSideloadedArray(JSONArray tracks) {
		if (tracks == null || tracks.length() == 0) {
			return Collections.emptyList();
		}

		List<Track> result = new ArrayList<>(tracks.length());
		for (int i = 0; i < tracks.length(); i++) {
			try {
				JSONObject trackAsJSON = tracks.getJSONObject(i);
				Track track = null;
				int type = trackAsJSON.getInt(KEY_SIDELOADED_TRACK_TYPE);
				if (type == 2) {
					SubtitleTrack subtitleTrack = new SubtitleTrack();
					subtitleTrack.setUrl(trackAsJSON.getString(KEY_SUBTITLE_URL));
					subtitleTrack.setLanguage(trackAsJSON.getString(KEY_SUBTITLE_LANGUAGE));
					subtitleTrack.setName(trackAsJSON.getString(KEY_SUBTITLE_NAME));
					subtitleTrack.setMimeType(trackAsJSON.getString(KEY_SUBTITLE_MIME));
					track = subtitleTrack;
				} else {
					Log.e(TAG, "Unsupported track type: " + type);
				}
				if (track != null) {
					result.add(track);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Exception while reading sideloaded track.");
				e.printStackTrace();
			}
		}
		return result;
	}

	@Nullable
	private List<TrackIndexOverride> fromCompositeIndexArray(@Nullable int[] compatPersisted) {

		// Null input gives null, so a missing key stays distinguishable from an empty list.
		List<TrackIndexOverride> compat = null;
		if (compatPersisted != null) {
			compat = new ArrayList<>();

			for (int i : compatPersisted) {
				// Each stored value is split back into the group and track index that
				// toCompositeIndexArray combined.
				final int trackIndex = TrackIndexConverter.toTrackFromCompositeIndex(i);
				final int trackGroupIndex = TrackIndexConverter.toTrackGroupFromCompositeIndex(i);
				if (trackIndex == -1 && trackGroupIndex == -1) {
					// Not a composite index; the value is used as a plain track group index
					compat.add(new TrackIndexOverride(i, 0));
				} else {
					compat.add(new TrackIndexOverride(trackGroupIndex, trackIndex));
				}
			}

		}
		return compat;
	}

	@Nullable
	private static int[] toCompositeIndexArray(@Nullable Track[] tracks) {
		int[] result = null;
		if (tracks != null) {
			int size = 0;
			for (Track t : tracks) {
				if (t != null) {
					size++;
				}
			}

			result = new int[size];
			int j = 0;
			for (int i = 0; i < tracks.length; i++) {
				Track track = tracks[i];
				if (track != null) {
					result[j++] = TrackIndexConverter.toCompositeIndex(track.getOriginalGroupIndex(), track.getOriginalTrackIndex());
				}
			}
		}
		return result;
	}
}
