/*
 * Lets the ad listener ask whether a timeline period is an ad; a null answer counts as not an ad.
 */
package com.branovex.android.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;

public interface PeriodInfoProvider {

    class PeriodInfo {

        public final boolean isAd;
        public PeriodInfo(boolean isAd) {
            this.isAd = isAd;
        }
    }

    @Nullable
    PeriodInfo getPeriodInfo(@NonNull Timeline.Period period);
}
