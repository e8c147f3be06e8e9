/*
 * Reads an ImagePreviewModel from the intent and uses its name as the title and content
 * description. It loads the model's url into the photo view with Coil. start builds the matching
 * intent.
 */
package com.synevik.library.ui.screens.previewer_image

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.binding.PhotoBackBinding
import app.chat.sdk.core.models.preview.ImagePreviewModel
import coil.Coil
import coil.request.ImageRequest

/** Shows one image full screen (the photo layout), loaded at once when the model allows it; back or close ends it. */
class HCImagePreviewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, gives null: the screen opens with an empty
        // title and no image.
        val model = intent.getSerializableExtra(EXTRA_MODEL) as? ImagePreviewModel
        title = model?.imageName.orEmpty()
        val binding = PhotoBackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
        binding.closeButton.setOnClickListener { finish() }
        val image = binding.photoView.apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = model?.imageName
        }
        // This is also false for a null model, so no request is made then. Coil runs the load
        // asynchronously.
        if (model?.autoDownloadEnabled == true) {
            Coil.imageLoader(this).enqueue(ImageRequest.Builder(this).data(model.imageUrl).target(image).build())
        }
    }

    companion object {
        private const val EXTRA_MODEL = "image_preview_model"

        /**
         * The model travels as a Serializable extra, which matches the getSerializableExtra read
         * in onCreate.
         */
        fun start(context: Context, model: ImagePreviewModel) {
            context.startActivity(Intent(context, HCImagePreviewerActivity::class.java).putExtra(EXTRA_MODEL, model))
        }
    }
}
