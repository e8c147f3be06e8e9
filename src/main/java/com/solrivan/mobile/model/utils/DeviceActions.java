/*
 * Stores one UTF-8 text file in the app's private files directory. Each write replaces the whole
 * file, and a read returns the file's text.
 */
package com.solrivan.mobile.model.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the saved user (User.saveUser/loadUser) in the app's internal storage.
 */
public class DeviceActions {
    private static final String FILE = "user.json";

    public static String readDataFromInternalStorage(Context context) throws IOException {
        // Throws FileNotFoundException, an IOException, when nothing has been written yet.
        try (FileInputStream in = context.openFileInput(FILE)) {
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            // Math.max guards against a -1 end-of-stream result, giving an empty string.
            return new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        }
    }

    public static void writeDataToInternalStorage(Context context, String data) throws IOException {
        try (FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
