/*
 * Wraps a Bundle that holds the provider name under a fixed key. Equality and hashing use only
 * that name, so two requests for the same provider compare equal even when their bundles carry
 * different extra data.
 */
package com.branovex.android.adverts;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.util.Util;

public class AdRequest {
	private static final String KEY_PROVIDER_NAME = "KEY_PROVIDER_NAME";
	private Bundle bundle;

	@NonNull
	public String getProviderName() {
		// A bundle passed in without the key gives the empty string, not null.
		return bundle.getString(KEY_PROVIDER_NAME, "");
	}

	@NonNull
	public Bundle getBundle() {
		return bundle;
	}

	public AdRequest(@NonNull String providerName) {
		bundle = new Bundle();
		bundle.putString(KEY_PROVIDER_NAME, providerName);
	}

	public AdRequest(@NonNull Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public int hashCode() {
		return getProviderName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdRequest that = (AdRequest) o;

		return Util.areEqual(getProviderName(), that.getProviderName());
	}
}
