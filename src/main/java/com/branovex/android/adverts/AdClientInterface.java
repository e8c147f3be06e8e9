package com.branovex.android.adverts;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface for client APIs which allow the Adverts integration to extend its functionality.
 */
public interface AdClientInterface {

	/**
	 * Sets a {@link Listener} which will receive callbacks when something interesting happens.
	 *
	 * @param listener the listener or null if none should be set
	 */
	void setClientListener(@Nullable Listener listener);

	/**
	 * Returns the {@link Listener}
	 *
	 * @return the listener or null if none was set
	 */
	@Nullable
	Listener getClientListener();


	/**
	 * Adverts listener.
	 */
	interface Listener {

		/**
		 * This method will be invoked on a new AdPlayback where the foreign integration
		 * may add more metadata to an Ad.
		 *
		 * @param ad the ad to add additional metadata
		 * @return a bundle with metadata or null
		 */
		@Nullable
		Bundle onGetMetadata(@NonNull Ad ad);
	}
}
