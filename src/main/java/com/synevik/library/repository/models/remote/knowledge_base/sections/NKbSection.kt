/*
 * Gson-mapped model of one knowledge base section, holding identifiers, position, counts, author
 * and category numbers, string timestamps, an optional ratings summary and nested articles. Every
 * field has a default, so a key missing from the JSON leaves an empty string, zero or empty list,
 * and only ratingsCount falls back to null.
 */
package com.synevik.library.repository.models.remote.knowledge_base.sections

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.NKbRatingsCount
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle

data class NKbSection(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val title: String = "",
        @SerializedName("slug") val slug: String = "",
        @SerializedName("position") val position: Int = 0,
        @SerializedName("articlesCount") val articlesCount: Int = 0,
        @SerializedName("authors") val authors: List<Int> = emptyList(),
        @SerializedName("category") val category: Int = 0,
        @SerializedName("categorySlug") val categorySlug: String = "",
        @SerializedName("viewers") val viewers: Int = 0,
        @SerializedName("updatedAt") val updatedAt: String = "",
        @SerializedName("ratingsCount") val ratingsCount: NKbRatingsCount? = null,
        @SerializedName("createdAt") val createdAt: String = "",
        @SerializedName("articles") val articles: List<NKbArticle> = emptyList()
)
