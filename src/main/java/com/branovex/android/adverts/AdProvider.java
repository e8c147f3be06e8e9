package com.branovex.android.adverts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provider for an ad-request. Each {@link AdProvider} must have a
 * {@link #getName()} that is matched against, for example,
 * {@link AdRequest#getProviderName()}.
 */
public interface AdProvider {

	/**
	 * Create a new {@link AdLoader} for an {@link AdRequest}
	 *
	 * @param request the request
	 * @return the new {@link AdLoader} or null if none could be created
	 */
	@Nullable
	AdLoader createAdLoader(@NonNull AdRequest request);

	/**
	 * Returns the name. The name must be unique.
	 */
	@NonNull
	String getName();
}
