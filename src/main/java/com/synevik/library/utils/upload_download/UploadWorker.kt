/*
 * Uploads one attachment to the server in the background with WorkManager and publishes its
 * progress and result as work data. enqueueUpload encodes the attachment, cid and chat id into the
 * input and schedules a one-time request; doWork decodes them and calls startUpload. startUpload
 * reads the whole file into memory, wraps it in a multipart part whose body reports write
 * progress, and sends it through the injected RemoteRepository. The server's reply becomes the
 * success output, while any exception becomes a failure output that carries only the file name and
 * chat id.
 */
package com.synevik.library.utils.upload_download

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.log.AppLogger
import app.config.attachments.Attachment
import app.sdk.core.utils.upload.UploadDataCodec
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.models.upload.NResponseUpload
import com.synevik.library.repository.remotecalls.RemoteRepository
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class UploadWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
): CoroutineWorker(appContext, workerParams), KoinComponent {

    private val repository: RemoteRepository by inject()

    // Dependencies come from the SDK's own Koin application
    override fun getKoin(): Koin = SyneVik.getKoinApp().koin

    /**
     * Builds a body from the whole byte array; MediaType.parse returns null for an unparseable
     * type.
     */
    private fun createRequestBody(mediaType: String, bytes: ByteArray): RequestBody {
        return RequestBody.create(MediaType.parse(mediaType), bytes)
    }

    private fun createProgressBody(
        mediaType: String,
        bytes: ByteArray,
        emitter: (Float) -> Unit
    ): RequestBody {
        return ProgressRequestBody(createRequestBody(mediaType, bytes)) { written, length ->
            AppLogger.logDebug("WRITE_PROGRESS", "written: $written length: $length")
            // Fraction of the body written so far, so 512 of 2048 bytes gives 0.25.
            val progress = written.toFloat() / length
            AppLogger.logDebug("WRITE_PROGRESS", "progress: $progress")
            emitter.invoke(progress)
        }
    }

    private fun createFormData(
        fileName: String,
        mediaType: String,
        bytes: ByteArray,
        emitter: (Float) -> Unit
    ): MultipartBody.Part {
        // The part is named "file" and the file name is URL-encoded with URLEncoder, which turns
        // "my file.pdf" into "my+file.pdf"; startUpload decodes the name the server returns.
        return MultipartBody.Part
            .createFormData(
                "file",
                URLEncoder.encode(fileName, "utf-8"),
                createProgressBody(mediaType, bytes, emitter)
            )
    }

    /**
     * Runs inside coroutineScope so the progress coroutines launched by the emitter are children
     * of this scope, which waits for them before the Result is returned.
     */
    private suspend fun startUpload(
        uri: Attachment,
        cid: String?,
        chatId: Int
    ): Result = coroutineScope {
        try {
            val stream = appContext.contentResolver.openInputStream(uri.uri)
            val bytes = stream?.readBytes() ?: throw IllegalStateException("Can't read file")
            // The progress callback is not a suspend function, so each report launches a coroutine
            // to call the suspending setProgress.
            val emitter: (Float) -> Unit = { progress ->
                launch {
                    setProgress(
                        workDataOf(
                            "progress" to progress,
                            "fileName" to uri.name,
                            "chatId" to chatId
                        )
                    )
                }
            }
            val body = createFormData(uri.name.orEmpty(), uri.mimeType, bytes, emitter)
            val fileUrlResult: NResponseUpload = repository.uploadFile(body)

            // Decodes the returned name back from URL encoding, keeping the raw value if decoding
            // throws.
            val originalFilename = withContext(Dispatchers.IO) {
                try {
                    URLDecoder.decode(fileUrlResult.originalFilename, "UTF-8")
                } catch (e: Exception) {
                    fileUrlResult.originalFilename
                }
            }

            val data = Data.Builder()
                .putInt("chatId", chatId)
                .putString("cid", cid)
                .putString("originalFilename", originalFilename)
                .putString("url", fileUrlResult.url)
                .putString("format", fileUrlResult.format)
                .putString("cdnName", fileUrlResult.cdnName)
                .putLong("bytes", fileUrlResult.bytes ?: 0)
                .putString("mimeType", uri.mimeType)
                .build()
            Result.success(data)
        } catch (e: Exception) {
            Log.e("HCLog", "Upload error: ${e.localizedMessage}")
            e.printStackTrace()
            Result.failure(workDataOf("fileName" to uri.name, "chatId" to chatId))
        }
    }

    override suspend fun doWork(): Result {
        val input = UploadDataCodec.decode(inputData, appContext)
        // A missing chat id reads as -1.
        val chatId = inputData.getInt("chatId", -1)
        return startUpload(input, inputData.getString("cid"), chatId)
    }

    companion object {

        /**
         * Returns the request id, which callers can use to observe progress and output through
         * WorkManager.
         */
        fun enqueueUpload(
            context: Context,
            uri: Attachment,
            cid: String,
            chatId: Int
        ): UUID {
            val data = UploadDataCodec.encode(uri, cid, chatId)

            val request = OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(data)
                .build()

            WorkManager
                .getInstance(context)
                .beginWith(request)
                .enqueue()

            return request.id
        }
    }
}
