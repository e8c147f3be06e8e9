/*
 * Serialisable id, preview and title copied from a KbArticleOut; MessageModel.Article copies it
 * again for the outgoing payload.
 */
package com.synevik.library.repository.storage.messages.models

import app.sdk.core.kb.data.models.KbArticleOut
import com.google.gson.annotations.SerializedName

data class KbOutModel(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("preview")
    val preview: String = "",

    @SerializedName("title")
    val title: String = ""
) {
    constructor(article: KbArticleOut) : this(
        article.id,
        article.preview,
        article.title
    )
}
