package com.branovex.android.adverts;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.ads.AdsLoader;

/**
 * An interface for an ad loader which is used to load ads for a given {@link AdRequest}.
 *
 * In addition this class also adds a {@link #getCurrentAd()} method to retrieve the current {@link Ad}.
 */
public interface AdLoader extends AdsLoader {

	/**
	 * Returns the ad that is currently playing, or null if there is none.
	 */
	@Nullable
	Ad getCurrentAd();
}
