/*
 * Answers from the current runtime permission state alone and never asks for a permission.
 */
package com.synevik.library.utils.file_picker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object FilePickerHelper {
    /** Whether the app may read the device's pictures and videos, so the picker can show them. */
    @JvmStatic
    fun isSecurityLevelEnough(context: Context): Boolean {
        // From API 33, reading media needs both the image and the video permission; older versions
        // need READ_EXTERNAL_STORAGE. On API 33, images granted with video denied gives false.
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            listOf("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO")
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
