/*
 * Saves files from URLs into the public Downloads folder through the system DownloadManager, and
 * reports to a listener when each one finishes. downloadFile enqueues a request and records the
 * download id against its target File, also marking the id if the caller asked to open the file
 * when done. The broadcast receiver handles the completion broadcast for ids in that map: for
 * marked ids it builds a FileProvider content URI and checks the stored status before calling
 * onFileReady or onFileError, and for the rest it calls onDownloadComplete. registerReceiver must
 * run before a download finishes, or its completion is never reported.
 */
package com.synevik.library.utils.upload_download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import app.sdk.core.data.local.prefs.picker.PickerPreferences
import app.synevik.extensions.formatDateWithZone
import app.synevik.extensions.getMimeType
import java.io.File

class FileDownloader(
    private val context: Context?,
    private val authority: String? = PickerPreferences.authority
) {

    /**
     * Callbacks the completion receiver invokes on a non-null listener.
     */
    interface DownloadListener {
        fun onFileReady(uri: Uri, mimeType: String)
        fun onFileError()
        fun onDownloadComplete()
    }

    /**
     * Maps each DownloadManager id returned by enqueue to the File it will be written to, so the
     * receiver can find the file.
     */
    private val downloadedFiles = mutableMapOf<Long, File>()
    /**
     * Ids whose completion should produce onFileReady or onFileError instead of
     * onDownloadComplete.
     */
    private val pendingOpenIds = mutableListOf<Long>()

    var listener: DownloadListener? = null

    /**
     * Failures, including a missing DownloadManager service or a URL the request rejects, are
     * caught and only printed, so the caller gets no callback for them.
     */
    fun downloadFile(url: String, fileName: String?, openWhenDone: Boolean) {
        try {
            val context = context ?: return
            val originalFileName = fileName ?: url.substringAfterLast("/")
            val fileNameWithExtension =
                if (originalFileName.isNullOrBlank()) formatDateWithZone(System.currentTimeMillis())
                else originalFileName

            // Replaces each of ? : " * / < > and space with an underscore, so "report 1?.pdf"
            // becomes "report_1_.pdf".
            val fileNameWithExtensionFormatted =
                fileNameWithExtension.replace(Regex("([?:\"*/<> ])"), "_")



            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileNameWithExtensionFormatted
            )

            val uri = Uri.parse(url)
            val downloadRequest =
                DownloadManager.Request(
                    uri
                ).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                    .setNotificationVisibility(
                        if (!openWhenDone) {
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        } else {
                            DownloadManager.Request.VISIBILITY_VISIBLE
                        }
                    ).setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        fileNameWithExtensionFormatted
                    ).setTitle(fileNameWithExtensionFormatted).setDescription("Downloading")
                    .setAllowedOverMetered(true).setAllowedOverRoaming(true)


            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadId = downloadManager.enqueue(downloadRequest)
            downloadedFiles[downloadId] = file
            if (openWhenDone) {
                pendingOpenIds += downloadId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns false when the query returns a null cursor, the cursor has no row for the id, or the
     * status is anything but successful.
     */
    private fun downloadSucceeded(context: Context, downloadId: Long): Boolean {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
            cursor.moveToFirst() &&
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) ==
                DownloadManager.STATUS_SUCCESSFUL
        } == true
    }

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val localContext = context ?: return
            // A missing extra gives -1, which is not a key in the map, so the broadcast is
            // ignored.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val file = downloadedFiles[downloadId] ?: return
            if (pendingOpenIds.contains(downloadId)) {
                // Without a FileProvider authority no URI can be built, and the listener gets
                // onFileError.
                val uriForFile: Uri? = authority?.let {
                    FileProvider.getUriForFile(localContext, it, file)
                }
                if (uriForFile != null && downloadSucceeded(localContext, downloadId)) {
                    listener?.onFileReady(uriForFile, file.name.getMimeType())
                } else {
                    listener?.onFileError()
                }
            } else {
                listener?.onDownloadComplete()
            }
        }
    }

    fun registerReceiver() {
        context?.registerReceiver(
            downloadReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    fun unregisterReceiver() {
        // Must follow registerReceiver on the same context.
        context?.unregisterReceiver(downloadReceiver)
    }

}
