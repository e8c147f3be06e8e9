package app.utils.extensions

/**
 * The height an image of width x height takes when scaled to targetWidth, keeping its aspect
 * ratio (a 400x200 image at 1080 wide is 540 high); 0 for an empty image.
 */
fun scaledHeight(width: Float, height: Float, targetWidth: Int): Int =
    if (width <= 0f) 0 else (height * targetWidth / width).toInt()
