/*
 * Maps each network category to a Category, keeping order, through one reused KbCategoryMapper.
 */
package com.synevik.library.repository.models.mappers.categories

import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory

class KbCategoriesListMapper {

    suspend fun map(categories: List<NKbCategory>) = with(KbCategoryMapper()) {
        categories.map { map(it) }
    }
}
