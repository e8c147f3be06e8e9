/*
 * Groups search matches into category, section and article lists built from the existing knowledge
 * base models.
 */
package com.synevik.library.repository.models.remote.knowledge_base.search

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

/**
 * A missing key leaves that list empty rather than null.
 */
internal data class NKbSearchEntities(
    @SerializedName("categories")
    val categories: List<NKbCategory> = emptyList(),
    @SerializedName("sections")
    val sections: List<NKbSection> = emptyList(),
    @SerializedName("articles")
    val articles: List<NKbArticle> = emptyList()
)
