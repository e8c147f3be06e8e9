/*
 * Shows knowledge-base article HTML in a transparent WebView and reports link taps, image taps and
 * stylesheet injection to a Listener. loadArticleHtml loads the page. When the page finishes,
 * addScripts fetches CSS off the main thread and runs two javascript: URLs: one injects the CSS
 * (adding a dark-theme class when setTheme found a dark background), the other wires up image
 * clicks. Those scripts call back through the JsBridge that setListener registers as
 * AndroidCallback. Image requests matching urlPattern are served through Coil and redrawn at the
 * view's width.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.graphics.drawable.toBitmap
import app.synevik.extensions.getColor
import app.synevik.extensions.isLightBackground
import app.utils.extensions.scaledHeight
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.core.options.design.HCTheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
class ArticleWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), CoroutineScope {
    /**
     * Coroutines launched from this view, as in addScripts, run on the main dispatcher under a
     * SupervisorJob built on each read of this property.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    private var jsBridge: JsBridge? = null

    private var listener: Listener? = null

    /**
     * Removes the old AndroidCallback interface and cancels its pending delayed callback via
     * release, then adds a new JsBridge; a null listener leaves no interface registered, so the
     * injected scripts' AndroidCallback calls have nothing to reach.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener

        removeJavascriptInterface("AndroidCallback")

        jsBridge?.release()

        jsBridge = listener?.let { JsBridge(listener).also { addJavascriptInterface(it, "AndroidCallback") } }
    }

    /**
     * Read by addScripts when a page finishes, so setTheme must run before that point for the
     * dark-theme class to be applied.
     */
    private var lightTheme = true

    /**
     * Decides which requests shouldInterceptRequest serves through Coil: an http or https URL that
     * contains png, jpg, jpeg, gif or svg.
     */
    private val urlPattern = Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")

    init {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(
                view: WebView?,
                url: String?,
            ) {
                // Runs after every page load, so the stylesheet and image handlers are injected
                // again for each loadArticleHtml call.
                addScripts()
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?,
            ): WebResourceResponse? {

                return if (urlPattern.containsMatchIn(url ?: "")) {
                    val request = ImageRequest.Builder(context)
                        .data(url)
                        .allowHardware(false)
                        .build()
                    // runBlocking holds the calling WebView thread until Coil returns, so the
                    // response can be returned synchronously; when the result has no drawable the
                    // default request path is used.
                    val drawable = runBlocking { Coil.imageLoader(context).execute(request).drawable }
                    if (drawable != null) {
                        val h = drawable.intrinsicHeight
                        val w = drawable.intrinsicWidth
                        val wm = width
                        // The bitmap is redrawn at the view's current width wm and at the height
                        // that scaledHeight derives from w, h and wm, then compressed to PNG
                        // bytes.
                        val hm = scaledHeight(w.toFloat(), h.toFloat(), wm)
                        WebResourceResponse(
                            "image/gif",
                            "UTF-8",
                            compressToStream(
                                drawable.toBitmap(wm, hm),
                                Bitmap.CompressFormat.PNG
                            )
                        )
                    } else super.shouldInterceptRequest(view, url)
                } else super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Every navigation is handed to the listener, and returning true stops the WebView
                // from loading it itself; with no listener the tap is dropped.
                listener?.onLinkClicked(url.toString())

                return true
            }
        }
        webChromeClient = WebChromeClient()
    }

    /**
     * Compresses a bitmap to a stream using the specified format.
     *
     * @param bitmap   bitmap to compressed
     * @param format   compress format jpg,png
     */
    private fun compressToStream(bitmap: Bitmap, format: Bitmap.CompressFormat): InputStream {
        val stream = ByteArrayOutputStream()
        val quality = 80
        // Quality 80 only affects lossy formats; the PNG output used by shouldInterceptRequest
        // ignores it.
        bitmap.compress(format, quality, stream)
        return ByteArrayInputStream(stream.toByteArray())
    }

    /**
     * The CSS arrives Base64-encoded and is decoded in the page with window.atob, so quotes or
     * newlines in it cannot break the JavaScript string literal.
     */
    private fun buildScriptText(style: String, lightBackground: Boolean) = buildString {
        append(
            "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + style + "');"
            )

        append("parent.appendChild(style);")
        // Signals the bridge once the style element is attached; the listener hears of it 500 ms
        // later through JsBridge.
        append("AndroidCallback.onScriptLoaded();")

        if (!lightBackground) {
            append("var body = document.body; body.classList.add(\"dark-theme\");")
        }

        append("})()")
    }

    /**
     * Sets an onclick on each img present when the script runs, reporting its src to
     * AndroidCallback.onImageClicked; images added to the page later get no handler.
     */
    private fun buildImageScript() = buildString {
        append(
            "javascript:(function(){" +
                    "var imgs=document.getElementsByTagName(\"img\");" +
                    "for(var i=0;i<imgs.length;i++){" +
                    "imgs[i].pos = i;" +
                    "imgs[i].onclick=function(){" +
                    "AndroidCallback.onImageClicked(this.src);" +
                    "}" +
                    "}" +
                    "})()"
        )
    }

    class JsBridge (private var listener: Listener?) {
        private val handler = Handler(Looper.getMainLooper())

        private val scriptLoadedRunnable = Runnable {
            listener?.onScriptLoaded()
        }

        fun release() {
            handler.removeCallbacks(scriptLoadedRunnable)
            listener = null
        }

        @JavascriptInterface
        fun onImageClicked(src: String) {
            // Calls the listener directly on the bridge thread, unlike onScriptLoaded.
            listener?.onImageClicked(src)
        }

        @JavascriptInterface
        fun onScriptLoaded() {
            // Moves to the main thread with a 500 ms delay before notifying the listener; release
            // removes this runnable so that a replaced bridge does not fire late.
            handler.postDelayed(scriptLoadedRunnable, 500)
        }
    }

    // loads the remote stylesheet, falling back to the bundled one
    private fun addScripts() {
        launch {
            // The remote stylesheet is tried first (on the synevik.server host when that is set),
            // then the bundled kb.css asset; if both fail
            // the CSS is empty and an empty style element is still injected.
            val css = withContext(Dispatchers.IO) {
                val styleBytes = try {
                    // The base comes from the synevik.server system property, else a default host;
                    // any exception, such as a network failure, falls through to the asset copy.
                    URL((System.getProperty("synevik.server") ?: "https://cdn.example") + "/assets/css/sdk/main.min.css").openStream().buffered().use { it.readBytes() }
                } catch (e: Exception) {
                    try {
                        context.assets.open("kb.css").buffered().use { it.readBytes() }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return@withContext ""
                    }
                }

                try {
                    // NO_WRAP keeps the output on one line, which the single-line JavaScript
                    // string in buildScriptText needs.
                    Base64.encodeToString(styleBytes, Base64.NO_WRAP)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }

            try {
                // The style script runs before the image script; a failure from either loadUrl is
                // only logged.
                loadUrl(buildScriptText(css, lightTheme))
                loadUrl(buildImageScript())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // replacing image urls with no protocol with "//" - replacing with https
    // '#' is escaped as %23
    private fun fixProtocolRelativeUrls(html: String): String {
        return html
            .replace("#".toRegex(), "%23")
            .replace("src=\"//", "src=\"https://")
    }

    fun loadArticleHtml(data: String) {
        val html = fixProtocolRelativeUrls(data)
        loadData(html, "text/html; charset=utf-8", "UTF-8")
    }

    fun setTheme(theme: HCTheme) {
        // Only the message-area background decides light or dark, and the result takes effect at
        // the next addScripts run, not on the page already shown.
        val background = getColor(context, theme.messageArea.backgroundColor)
        lightTheme = isLightBackground(background)
    }

    /**
     * Gets script-load notices on the main thread after a delay, image taps from the JavaScript
     * bridge thread, and link taps from the WebViewClient.
     */
    interface Listener {
        fun onScriptLoaded()
        fun onImageClicked(src: String)
        fun onLinkClicked(link: String)
    }
}
