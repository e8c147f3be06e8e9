/*
 * Room row for the Agents table, keyed by an id the caller supplies rather than one that is
 * generated. Every column has a default, so DAgent() builds an empty agent with id 0.
 */
package com.synevik.library.repository.storage.database.entity.chat.agent

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Agents")
internal data class DAgent(
    @PrimaryKey(autoGenerate = false)
    val id: Int = 0,
    val avatar: String = "",
    val role: String = "",
    val fullName: String = "",
    val locale: String = "",
    val isOnline: Boolean = false,
    val isDisabled: Boolean = false,
    val isVisible: Boolean = false
)
