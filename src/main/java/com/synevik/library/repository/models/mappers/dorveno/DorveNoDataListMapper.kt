/*
 * Converts remote setting items into DorveNoField values through one shared DorveNoDataMapper.
 * Only visible items are kept, and they stay in input order, so an empty or all-hidden input gives
 * an empty list.
 */
package com.synevik.library.repository.models.mappers.dorveno

import app.dorveno.model.DorveNoField
import com.synevik.library.repository.models.remote.application.dorveno.NDorveNoSettingItem

internal class DorveNoDataListMapper {

    suspend fun map(
        list: List<NDorveNoSettingItem>
    ): List<DorveNoField> {
        val mapper = DorveNoDataMapper()
        return list.filter {
            it.visible
        }.map {
            mapper.await(it)
        }
    }
}
