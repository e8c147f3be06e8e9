/*
 * Maps each remote section to a Section through one shared KbSectionMapper, keeping input order.
 */
package com.synevik.library.repository.models.mappers.sections

import app.ui.knowledgebase.models.Section
import com.synevik.library.repository.models.remote.knowledge_base.sections.NKbSection

internal class KbSectionsListMapper {

    suspend fun map(list: List<NKbSection>): List<Section> {
        val mapper = KbSectionMapper()
        return list.map { mapper.map(it) }
    }

}
