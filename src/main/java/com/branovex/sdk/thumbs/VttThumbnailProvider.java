/*
 * Loads a WebVTT thumbnail index: the file is fetched through the provider's loader and parsed
 * line by line into `ThumbnailEntry` records. Each record holds a start time in microseconds, an
 * image URI and optional `xywh` grid coordinates. Relative image paths are resolved against the
 * directory of the VTT file.
 */
package com.branovex.sdk.thumbs;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.text.webvtt.WebvttParserUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VttThumbnailProvider extends AbstractThumbnailProvider {

    public VttThumbnailProvider(@NonNull ThumbnailLoader dataSource, @NonNull PlayerController playerController, @NonNull Uri url) {
        super(dataSource, playerController, url);
    }

    @Override
    protected void loadIndex() throws Exception {
        // The loader's monitor is held across load and parse, so concurrent `loadIndex` calls that
        // use the same loader run one at a time.
        synchronized (loader) {
            final byte[] vtt = loader.load(sourceUri);
            VttParser parser = new VttParser(index, sourceUri);
            parser.load(vtt);
        }
    }



    /**
     * Fills the given index, which is cleared first so reloading replaces the old entries instead
     * of appending to them.
     */
    private static class VttParser {

        /**
         * Pattern used to match the grid coordinates fragment ("xywh=...") of a cue path.
         */
        static final Pattern GRID_COORDINATES_PATTERN = Pattern.compile("^xywh=(\\d+),(\\d+),(\\d+),(\\d+)$");

        /**
         * Pattern used to match a cue timing line ("start --> end") in a VTT file.
         */
        static final Pattern CUE_HEADER_PATTERN = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$");

        private final ThumbnailIndex index;

        private final Uri sourceUri;

        private VttParser(ThumbnailIndex index, Uri sourceUri) {
            this.index = index;
            this.sourceUri = sourceUri;
        }

        /**
         * Wraps the already loaded bytes in a stream and parses them with the platform's default
         * charset.
         */
        void load(byte[] data) throws IOException {
            load(new ByteArrayInputStream(data));
        }

        void load(InputStream is) throws IOException {
            index.clear();
            BufferedReader dataReader = null;
            try {
                dataReader = new BufferedReader(new InputStreamReader(is));
                // The header line is consumed and checked before the cue loop, so a file without a
                // `WEBVTT` header fails with `IOException` and adds no entries.
                readVttHeader(dataReader);
                ThumbnailEntry entry = null;
                String line;
                // Two-state loop. With no pending entry, a non-empty line is tried as a timing
                // line. With a pending entry, the next non-empty line is its image path, after
                // which the state resets. A cue identifier line fails the timing match and returns
                // null, so the following real timing line is tried next.
                while ((line = dataReader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        // read only non-empty lines
                        if (entry == null) {
                            // a new entry with the timestamp in 00:00:00.000 format
                            entry = readVttTimeLine(line);
                        } else {
                            // filename and optional grid coordinates
                            ThumbnailEntry cue = readVttCueLine(line, entry);
                            // A cue rejected because of bad coordinates or multiple anchors is
                            // dropped, but the state still resets for the next cue.
                            if (cue != null) {
                                index.add(cue);
                            }
                            // reset the state
                            entry = null;
                        }
                    }
                }
            } finally {
                IOUtils.closeQuietly(dataReader);
            }
        }

        @Nullable
        private ThumbnailEntry readVttTimeLine(String line) {
            // should be a timestamp of the form "00:00:00.000 --> 00:00:00.000"
            Matcher timeMatcher = CUE_HEADER_PATTERN.matcher(line);
            // For example, `00:01:05.500 --> 00:01:10.000` yields a start of 65,500,000
            // microseconds. A line that does not match returns null and leaves the loop waiting
            // for a timing line.
            if (timeMatcher.matches()) {
                try {
                    // we ignore the end time
                    long start = WebvttParserUtil.parseTimestampUs(timeMatcher.group(1));
                    ThumbnailEntry entry = new ThumbnailEntry();
                    entry.timestampUs = start;
                    return entry;
                } catch (NumberFormatException e) {
                    Log.w("MediaCodecInfo", "Skipping cue with bad header: " + timeMatcher.group());
                }

            }
            return null;
        }
        @Nullable
        private ThumbnailEntry readVttCueLine(String line, ThumbnailEntry cue) {
            // should be a line representing a media segment of the form "<uri>#(xywh=<int>,<int>,<int>,<int>)?"
            String cuePath = line.trim();
            // A `#` after the first character splits the path from its fragment. For example,
            // `sprite.jpg#xywh=160,90,160,90` gives a path of `sprite.jpg` with x=160, y=90, w=160
            // and h=90.
            if (cuePath.indexOf("#") > 0) {
                // contains the grid coordinates in the path
                String[] hashSplit = cuePath.split("#");
                if (hashSplit.length == 2) {
                    cuePath = hashSplit[0];
                    // these are the coordinates
                    final Matcher coordinatesMatcher = GRID_COORDINATES_PATTERN.matcher(hashSplit[1]);
                    // A fragment that is not in `xywh` form is ignored. The cue is kept without
                    // coordinates, with its path cut before the `#`.
                    if (coordinatesMatcher.matches()) {
                        try {
                            cue.x = Integer.parseInt(coordinatesMatcher.group(1));
                            cue.y = Integer.parseInt(coordinatesMatcher.group(2));
                            cue.w = Integer.parseInt(coordinatesMatcher.group(3));
                            cue.h = Integer.parseInt(coordinatesMatcher.group(4));
                        } catch (NumberFormatException ex) {
                            Log.w("MediaCodecInfo", "Unable to parse grid coordinates, skipping " + line);
                            return null;
                        }

                    }
                } else {
                    Log.w("MediaCodecInfo", "Multiple anchors found, skipping " + line);
                    return null;
                }
            }
            cue.imageUri = getEntryUri(cuePath);
            return cue;
        }

        @NonNull
        private Uri getEntryUri(String uriString) {
            // Absolute HTTP(S) paths are used unchanged. Any other path is appended to the VTT URL
            // with its last segment removed, so `img/1.jpg` next to `.../media/thumbs.vtt`
            // resolves to `.../media/img/1.jpg`.
            if (uriString.startsWith("http://") || uriString.startsWith("https://")) {
                return Uri.parse(uriString);
            } else {
                String vttUrl = sourceUri.toString();
                String baseUrl = vttUrl.substring(0, vttUrl.lastIndexOf('/'));
                Uri uri = Uri.parse(baseUrl);
                final Uri.Builder builder = uri.buildUpon();
                builder.appendEncodedPath(uriString);
                uri = builder.build();
                return uri;
            }
        }

        private void readVttHeader(BufferedReader dataReader) throws IOException {
            String line = dataReader.readLine();
            // A leading byte order mark is stripped before the header comparison, so BOM-prefixed
            // files are accepted.
            if (line != null && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            // The first line has to be WEBVTT, optionally after a byte order mark and optionally
            // followed by a space or tab and a title.
            if (line == null || !(line.equals("WEBVTT") || line.startsWith("WEBVTT ") || line.startsWith("WEBVTT\t"))) {
                throw new IOException("Expected WEBVTT header. Got " + line);
            }
        }

    }

}
