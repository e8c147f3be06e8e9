/*
 * Classifies timeline periods as ads and reports ad start and completion as playback moves between
 * periods. onTimelineChanged rebuilds a map from period id to ad position (0 pre-roll, 1 mid-roll,
 * 2 post-roll) from the period info provider. onPeriodChanged looks up each new period in that
 * map, so a timeline must be processed before its ads can be recognised. Only one ad is tracked at
 * a time, and it is completed on the next period change.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.adverts.Ad;
import com.branovex.android.adverts.AdInterface;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.Timeline;

import java.util.TreeMap;

class PeriodAdListener implements TimelineListener {

    private static final String TAG = "PeriodAdListener";

    @NonNull
    private TreeMap<Object/*period.id*/, Integer /*Ad position*/> adIdToPostionMap;

    @NonNull
    private PeriodInfoProvider periodInfoProvider;

    @Nullable
    private Ad currentAd;

    @NonNull
    private AdInterface adInterface;

    PeriodAdListener(@NonNull AdInterface adInterface, @NonNull PeriodInfoProvider periodInfoProvider) {
        this.adInterface = adInterface;
        this.periodInfoProvider = periodInfoProvider;
        adIdToPostionMap = new TreeMap<>();
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline) {
        adIdToPostionMap.clear();
        // Counts the ads seen since the last content period; position is 0 until the first content
        // period, then 1.
        int trailingAds = 0;
        int position = 0;
        for (int i = 0; i < timeline.getPeriodCount(); i++) {
            Timeline.Period period = new Timeline.Period();
            timeline.getPeriod(i, period, true);
            PeriodInfoProvider.PeriodInfo info = periodInfoProvider.getPeriodInfo(period);
            if (info != null && info.isAd && period.id != null) {
                adIdToPostionMap.put(period.id, position);
                if (position != 0) {
                    trailingAds++;
                }
            } else {
                // Ads after the first content period are no longer pre-rolls
                if (position == 0) {
                    position = 1;
                }
                trailingAds = 0;
            }
        }
        // Take periods ad, content, ad, content, ad, ad: index 0 maps to 0, index 2 maps to 1, and
        // indices 4 and 5 map to 1 with trailingAds ending at 2, so they are rewritten to 2. A
        // timeline of only ads never leaves position 0, keeps trailingAds at 0 and stays all
        // pre-rolls.
        if (trailingAds > 0) {
            // Ads after the last content period are post-rolls
            int periodCount = timeline.getPeriodCount();
            for (int i = periodCount - trailingAds; i < periodCount; i++) {
                Timeline.Period period = new Timeline.Period();
                timeline.getPeriod(i, period, true);
                adIdToPostionMap.put(period.id, 2);
            }
        }
    }

    @Override
    public void onPeriodChanged(@Nullable Timeline.Period period) {
        // Any period change completes the ad in progress first, including a change to null or to a
        // period that is not an ad.
        if (currentAd != null) {
            Log.d(TAG, "Complete the current ad");
            adInterface.adCompleted();
            currentAd = null;
        }

        if (period == null) {
            Log.d(TAG, "No more periods");
            return;
        }

        if (period.id == null) {
            Log.d(TAG, "Period Id is null, ignoring the period");
            return;
        }
        Integer adPos = adIdToPostionMap.get(period.id);
        if (adPos != null) {
            currentAd = new Ad();
            currentAd.id = period.id.toString();
            currentAd.playerType = 1;
            currentAd.streamType = 0;
            currentAd.durationMs = period.getDurationMs();
            currentAd.positionMs = period.getPositionInWindowMs();
            currentAd.position = adPos;
            adInterface.adStarted(currentAd);
        } else {
            Log.d(TAG, "Ignoring the non-ads period with Id " + period.id.toString());
        }


    }
}
