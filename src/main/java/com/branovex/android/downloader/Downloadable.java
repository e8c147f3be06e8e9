/*
 * Lets content report the resources to download for an id, target directory and extra data, or
 * null.
 */
package com.branovex.android.downloader;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.File;

public interface Downloadable {
	@Nullable
	DownloadableResource[] getResources(final String id, final File directory, final Bundle specificData);
}
