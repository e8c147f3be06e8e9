/*
 * Image helpers built on Coil and Canvas. initImageLoader installs a global Coil loader with GIF
 * and SVG decoders and hardware bitmaps off, and the loading functions below enqueue requests on
 * whatever loader Coil holds at that moment. Loads into views are skipped when isActivityAlive is
 * false. The bitmap helpers draw a placeholder avatar or centered text into a new ARGB_8888
 * bitmap, and toPixels scales a size between two bases.
 */
package app.synevik.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import app.AppDrawables
import app.FontIds
import app.image.crop.CropTransformation
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.OriginalSize
import coil.target.Target
import com.synevik.library.core.options.design.HCNotificationsTheme
import com.synevik.library.utils.image.coil.target.ResizeTarget
import com.synevik.library.utils.views.avatar_view.AvatarDrawable
import kotlin.math.roundToInt

/**
 * Scales px by targetSize/baseSize and rounds. For example, base 360, target 720 and px 10 give
 * 20. baseSize must be nonzero, since 0/0 becomes NaN and roundToInt throws.
 */
fun toPixels(
    baseSize: Number,
    targetSize: Number,
    px: Int
): Int = (px / baseSize.toFloat() * targetSize.toFloat()).roundToInt()

fun createPlaceholderBitmap(
    context: Context,
    backgroundColor: Int,
    placeholderText: String,
    theme: HCNotificationsTheme.HcNotificationTheme,
    placeholderDrawableRes: Drawable? = null
): Bitmap {
    // A non-null theme placeholder color overrides the backgroundColor argument.
    val bgColor = theme.backgroundPlaceholderColor ?: backgroundColor
    val textColor = theme.textColor
    // The bitmap is always 200×200 px, and the text is a third of that, about 66.7 px.
    val imageSizePx = 200
    val imagePlaceholderDrawable = AvatarDrawable.DrawableBuilder()
        .apply {
            drawable = placeholderDrawableRes
            canvasSize = imageSizePx.toFloat()
            backgroundPlaceholderColor = bgColor
            backgroundGradient = true // AvatarView.VolumetricType.PLACEHOLDER
            textSize = imageSizePx / 3f
            this.placeholderText = placeholderText
            this.textColor = textColor
            textTypeface = ResourcesCompat.getFont(context, FontIds.primary)
        }
        .let { AvatarDrawable(it) }

    return Bitmap.createBitmap(imageSizePx, imageSizePx, Bitmap.Config.ARGB_8888)
        .apply {
            imagePlaceholderDrawable.draw(Canvas(this))
        }
}

fun String.createTextBitmap(
    @ColorInt textColor: Int,
    @ColorInt backgroundColor: Int,
    widthPixels: Int,
    heightPixels: Int,
    textSize: Float = -1f,
): Bitmap {
    // A non-positive textSize means auto: one third of the width. For a width of 300 this gives
    // 100.
    val textSize = if (textSize > 0f) textSize else widthPixels / 3f
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        color = textColor
    }

    val bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888)
    // The layout width is twice the text size, 200 px for size 100, so longer text wraps onto more
    // lines.
    val textLayout = StaticLayout(
        this,
        textPaint,
        textSize.roundToInt() * 2,
        Layout.Alignment.ALIGN_NORMAL,
        1f,
        0f,
        false

    )

    // Only the first line is measured, so centering ignores any wrapped lines, which still draw
    // below it.
    val textXstart = textLayout.getLineLeft(0)
    val textWidth = textLayout.getLineWidth(0)
    val textYstart = textLayout.getLineBottom(0)

    with(Canvas(bitmap)) {
        drawColor(backgroundColor)
        translate(
            (widthPixels - textWidth) / 2 - textXstart,
            (heightPixels - textYstart) / 2f
        )
        textLayout.draw(this)
    }

    return bitmap
}

/**
 * Replaces Coil's global loader. Requests made before this call use whatever loader Coil had then.
 */
fun initImageLoader(context: Context) {
    ImageLoader.Builder(context)
        .apply { allowHardware(false) }
        .componentRegistry(
            ComponentRegistry.Builder()
                .add(GifDecoder())
                .add(SvgDecoder(context))
                .build()
        )
        .build()
        .let { Coil.setImageLoader(it) }
}

/**
 * Forwards Coil's target callbacks to the lambdas. A null URL is passed on to Coil as null data.
 */
fun loadImageWithCallbacks(
    context: Context,
    imageUrl: String?,
    onSuccess: (Drawable) -> Unit,
    onError: (Drawable?) -> Unit
) {
    Coil.imageLoader(context)
        .enqueue(
            ImageRequest.Builder(context)
                .data(imageUrl)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .target(object : Target {
                    override fun onSuccess(result: Drawable) {
                        onSuccess.invoke(result)
                    }

                    override fun onError(error: Drawable?) {
                        onError.invoke(error)
                    }
                })
                .build()
        )
}

fun ImageView.loadImageIntoView(imageUrl: String) {
    if (!context.isActivityAlive()) return
    // Each call enqueues a new request with a CropTransformation.
    Coil.imageLoader(context)
        .enqueue(
            ImageRequest.Builder(context)
                .data(imageUrl)
                .target(this)
                .transformations(CropTransformation())
                .build()
        )
}

fun AppCompatImageView.loadImageOrUri(uriString: String?) {
    if (!context.isActivityAlive()) return
    uriString ?: return

    // A 1×1 transparent placeholder with explicit bounds is shown while loading.
    val placeholder = ColorDrawable(Color.TRANSPARENT).apply {
        setBounds(0, 0, 1, 1)
    }
    // Applied after target(this), so its ResizeTarget replaces the view target. Size is the
    // original, and errors show the shared image placeholder.
    val configure: ImageRequest.Builder.() -> Unit = {
        size(OriginalSize)
        placeholder(placeholder)
        error(AppDrawables.imagePlaceholder)
        target(ResizeTarget(this@loadImageOrUri))
    }

    // Web addresses are loaded as strings, anything else is parsed as a Uri
    if (Regex("(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?")
            .containsMatchIn(uriString)) {
        // containsMatchIn accepts any substring shaped like name.tld, so "photo.jpg" or "a.b/c"
        // also takes this string branch. Only strings with no such part are parsed as a Uri.
        Coil.imageLoader(context)
            .enqueue(
                ImageRequest.Builder(context)
                    .data(uriString)
                    .target(this)
                    .apply(configure)
                    .build()
            )
    } else {
        Coil.imageLoader(context)
            .enqueue(
                ImageRequest.Builder(context)
                    .data(uriString.toUri())
                    .target(this)
                    .apply(configure)
                    .build()
            )
    }
}
