package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.models.AudioTrack;
import com.branovex.android.player.models.SubtitleTrack;
import com.branovex.android.player.models.Track;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class TrackMatch {

    @Nullable
    static <T extends Track> T getBestTrackMatch(@NonNull List<Matcher<T>> matchers, @NonNull List<T> tracks, @NonNull T target) {
        // By default, we will take the first track in the list.
        T bestTrack = null;
        if (tracks.size() == 0) {
            // No track is fine, some tracks may not exist in the list.
        } else {
            // We are using a linked list to make it not relying on indices.
            final LinkedList<T> workingCopy = new LinkedList<>(tracks);
            bestTrack = tracks.get(0);

            // In order to get the most fitting track, we apply each of the comparisons one by one.
            // We start with the more specific ones, and then go further down to the more broader ones.
            for (Matcher<T> comparison : matchers) {
                // Compute the value for the current comparison
                final Object matchFieldValue = comparison.getMatchFieldValue(target);

                // A null target value skips this matcher entirely, so fields the target lacks
                // never narrow the list.
                if (matchFieldValue != null) {
                    // We keep a copy of the previous iteration, in order to be able to restore it
                    // if we did not find a match.
                    final LinkedList<T> previousCopy = new LinkedList<>(workingCopy);

                    // Remove all entries in the list which are not matching
                    final Iterator<T> iterator = workingCopy.iterator();
                    while (iterator.hasNext()) {
                        final T track = iterator.next();
                        final Object tracksValue = comparison.getMatchFieldValue(track);
                        // The target value's equals is used, so a track whose value is null never
                        // matches a non-null target.
                        if (!matchFieldValue.equals(tracksValue)) {
                            iterator.remove(); // Not matching anymore, remove it from the list.
                        }
                    }

                    // Let's check whether we found some more matching tracks.
                    if (workingCopy.size() >= 1) {
                        // Match found, whoop whoop.
                        bestTrack = workingCopy.get(0);
                    } else {
                        // Match not found for this comparison.
                        if (comparison.mustMatch()) {
                            // In order to select from whom this may come from, maybe this comparison caused
                            // that no track is matching anymore?
                            // Ok, let's return early, as we cannot find a best track match.
                            return null;
                        }
                        // Keep the previous list, as we could still match something.
                        bestTrack = previousCopy.get(0);
                        // The list that existed before this matcher is restored, so a failed
                        // optional matcher leaves the candidates unchanged for later matchers.
                        workingCopy.clear();
                        workingCopy.addAll(previousCopy);
                    }
                }
            }
        }

        return bestTrack;
    }

    interface Matcher<T extends Track> {
        /**
         * Gets the value which should be used for the comparison. It may not be used at all by the Matcher,
         * if the returned value is null.
         *
         * @return the value to be used for the comparison, or null in order to avoid matching.
         */
        Object getMatchFieldValue(T track);

        /**
         * Whether it should be possible to match the track based on this field or not.
         *
         * @return true if it should match, or false in case it should not be mandatory.
         */
        boolean mustMatch();
    }

    @Nullable
    static SubtitleTrack getBestSubtitleTrackMatch(@NonNull List<SubtitleTrack> tracks, @NonNull SubtitleTrack emptyTrack) {

        // if equality, can return immediately.
        for (SubtitleTrack track : tracks) {
            if (track.equals(emptyTrack)) {
                return track;
            }
        }

        // ok, no track exists which is equal. Let's find the best match.

        // Sorted matchers list
        final List<Matcher<SubtitleTrack>> matchers = Arrays.asList(
                // language must match. returns true if language is the same. This works for embedded, sideloaded, and other tracks.
                new Matcher<SubtitleTrack>() {
                    @Override
                    public Object getMatchFieldValue(SubtitleTrack track) {
                        return track.getLanguage();
                    }

                    @Override
                    public boolean mustMatch() {
                        return true;
                    }
                },
                // mimeType must match, if available
                new Matcher<SubtitleTrack>() {
                    @Override
                    public Object getMatchFieldValue(SubtitleTrack track) {
                        return track.getMimeType();
                    }

                    @Override
                    public boolean mustMatch() {
                        return false;
                    }
                },
                // Exoplayer track format (e.g. CEA608)
                new Matcher<SubtitleTrack>() {
                    @Override
                    public Object getMatchFieldValue(SubtitleTrack track) {
                        return track.getFormat();
                    }

                    @Override
                    public boolean mustMatch() {
                        return false;
                    }
                }
        );
        return getBestTrackMatch(matchers, tracks, emptyTrack);
    }

    @Nullable
    static AudioTrack getBestAudioTrackMatch(@NonNull List<AudioTrack> tracks, @NonNull AudioTrack emptyTrack) {

        // if equality, can return immediately.
        for (AudioTrack track : tracks) {
            if (track.equals(emptyTrack)) {
                return track;
            }
        }

        // ok, no track exists which is equal. Let's find the best match.

        // Sorted matchers list
        final List<Matcher<AudioTrack>> matchers = Arrays.asList(
                // language should match, if available. This works for embedded, sideloaded, and other tracks.
                new Matcher<AudioTrack>() {
                    @Override
                    public Object getMatchFieldValue(AudioTrack track) {
                        return track.getLanguage();
                    }

                    @Override
                    public boolean mustMatch() {
                        return false;
                    }
                },
                // codec must match, if available
                new Matcher<AudioTrack>() {
                    @Override
                    public Object getMatchFieldValue(AudioTrack track) {
                        return track.getCodecs();
                    }

                    @Override
                    public boolean mustMatch() {
                        return false;
                    }
                }
        );
        return getBestTrackMatch(matchers, tracks, emptyTrack);
    }
}
