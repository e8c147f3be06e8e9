package com.synevik.library.repository.models.remote.knowledge_base.article

import com.google.gson.annotations.SerializedName

/**
 * Response of the article endpoint.
 */
data class NKbArticleResponse(
    @SerializedName("data") val data: NKbArticle = NKbArticle()
)
