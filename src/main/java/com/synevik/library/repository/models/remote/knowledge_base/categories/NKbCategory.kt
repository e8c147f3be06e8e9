package com.synevik.library.repository.models.remote.knowledge_base.categories

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

/**
 * One knowledge-base category with its sections and the articles outside any section.
 */
data class NKbCategory(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("slug") val slug: String = "",
    @SerializedName("position") val position: Int = 0,
    @SerializedName("description") val description: String = "",
    @SerializedName("articlesCount") val articlesCount: Int = 0,
    @SerializedName("logo") val logo: String = "",
    @SerializedName("metaDescription") val metaDescription: String = "",
    @SerializedName("metaKeywords") val metaKeywords: String = "",
    @SerializedName("ogDescription") val ogDescription: String = "",
    @SerializedName("ogImage") val ogImage: String = "",
    @SerializedName("ogTitle") val ogTitle: String = "",
    @SerializedName("pageTitle") val pageTitle: String = "",
    @SerializedName("createdAt") val createdAt: String = "",
    @SerializedName("sections") val sections: List<NKbSection> = emptyList(),
    @SerializedName("articles") val articles: List<NKbArticle> = emptyList()
)
