/*
 * Keeps one process-wide list of ad providers. Adding skips a provider that is already present by
 * equals, and removing drops it. Readers get a read-only view that still reflects later additions
 * and removals.
 */
package com.branovex.android.adverts;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adverts {

	public static void addProvider(@NonNull AdProvider client) {
		if (!AD_PROVIDERS.contains(client))
			AD_PROVIDERS.add(client);
	}

	public static void removeProvider(@NonNull AdProvider client) {
		AD_PROVIDERS.remove(client);
	}

	@NonNull
	public static List<AdProvider> getProviders() {
		return Collections.unmodifiableList(AD_PROVIDERS);
	}

	private Adverts() {
	}

	private static List<AdProvider> AD_PROVIDERS = new ArrayList<>();
}
