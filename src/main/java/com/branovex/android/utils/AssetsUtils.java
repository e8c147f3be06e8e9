/*
 * Copies one named asset from the app's packaged assets to a file or directory on disk. copyAsset
 * lists the folder that holds the name through getAllAssets and looks for an entry equal to the
 * name, ignoring case. It hands the first match to copyFile, which streams the asset out. I/O
 * errors are only logged, so a missing asset or a failed copy gives the caller no signal.
 */
package com.branovex.android.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.branovex.utils.IOUtils;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class AssetsUtils {

    private static final String TAG = AssetsUtils.class.getSimpleName();

    private AssetsUtils() {
    }

    public static void copyAssetToExternalFilesDir(Context context, String assetName) {
        copyAsset(context, assetName, context.getExternalFilesDir(null));
    }

    public static void copyAsset(Context context, String assetName, File destinationFile) {
        final AssetManager assets = context.getAssets();

        final String[] all = getAllAssets(assets, assetName);
        if (all == null) {
            return;
        }
        for (String cur : all) {
            // The listed name is passed on, not the caller's spelling, so a request for "Logo.PNG"
            // copies the asset stored as "logo.png" under that stored name.
            if (cur.equalsIgnoreCase(assetName)) {
                copyFile(assets, destinationFile, cur);
                return;
            }
        }
    }

    private static String[] getAllAssets(AssetManager assets, String path) {

        try {
            // A null or empty name lists the root, but no entry equals it, so nothing is copied.
            if ((path == null) || (path.isEmpty())) {
                return assets.list("");
            } else {
                String folder = "";
                final String[] split = path.split("/");
                if (split.length > 1) {
                    // For "fonts/sub/a.ttf" the split gives three parts and the folder becomes
                    // "fonts/sub"; a name without a slash keeps the folder empty, which lists the
                    // root.
                    folder = StringUtils.join(Arrays.asList(split).subList(0, split.length - 1), "/");
                }
                final String[] list = assets.list(folder);
                // Entries come back as bare names, so they get the folder prefix to be comparable
                // with the full path the caller passed.
                if (split.length > 1) {
                    for (int i = 0; i < list.length; i++) {
                        list[i] = folder + "/" + list[i];
                    }
                }
                return list;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to get asset file list.", e);
        }

        return null;
    }

    private static void copyFile(AssetManager assets, File destinationFile, String filename) {
        // A directory destination gets the asset path appended; any other destination is written
        // over directly.
        final File targetFile = destinationFile.isDirectory() ? new File(destinationFile, filename) : destinationFile;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(filename);
            out = new FileOutputStream(targetFile);
            IOUtils.copy(in, out);
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + filename, e);
        }
    }

}
