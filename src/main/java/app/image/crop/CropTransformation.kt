/*
 * Crops a bitmap to a target size for Coil. The source is scaled evenly until it covers the target
 * on both axes, centred horizontally, and placed vertically by cropType through calculateOffset.
 * The scaled image is drawn into a pooled bitmap, the input bitmap is given back to the pool, and
 * key() keeps cache entries apart for each crop type.
 */
package app.image.crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import coil.bitmap.BitmapPool
import coil.size.PixelSize
import coil.size.Size
import coil.transform.Transformation

class CropTransformation(private val cropType: CropType = CropType.CENTER) : Transformation {

    override suspend fun transform(pool: BitmapPool, toTransform: Bitmap, size: Size): Bitmap {
        // A size that is not a PixelSize falls back to the source dimensions, which gives a scale
        // of 1 and an uncropped copy.
        val sizeOrNull = size as? PixelSize
        val width = sizeOrNull?.width ?: toTransform.width
        val height = sizeOrNull?.height ?: toTransform.height

        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        val output = pool.get(width, height, config)
        output.setHasAlpha(true)

        // Scale so the bitmap fills the target on both axes.
        val scaleX = width.toFloat() / toTransform.width
        val scaleY = height.toFloat() / toTransform.height
        // The larger factor makes the image cover both axes: a 200x100 source drawn into 100x100
        // gives scaleX 0.5, scaleY 1 and scale 1, so it is drawn at 200x100 with left -50, cutting
        // 50 pixels from each side.
        val scale = maxOf(scaleX, scaleY)

        val scaledWidth = toTransform.width * scale
        val scaledHeight = toTransform.height * scale

        val left = (width - scaledWidth) / 2
        val top = calculateOffset(height.toFloat(), scaledHeight)

        val dest = RectF(left, top, left + scaledWidth, top + scaledHeight)

        val canvas = Canvas(output)
        canvas.drawBitmap(toTransform, null, dest, null)
        pool.put(toTransform)

        return output
    }

    override fun key(): String {
        return this::class.java.name + "-" + cropType
    }

    enum class CropType { TOP, CENTER, BOTTOM }

    /**
     * For a 100x200 scaled image in a target 100 high, TOP gives 0, CENTER gives -50 and BOTTOM
     * gives -100; a negative offset pushes the extra height above the target.
     */
    private fun calculateOffset(containerHeight: Float, scaledHeight: Float): Float {
        return when (cropType) {
            CropType.TOP -> 0f
            CropType.CENTER -> (containerHeight - scaledHeight) / 2
            CropType.BOTTOM -> containerHeight - scaledHeight
        }
    }
}
