/*
 * Room DAO giving DAgent rows only the inherited insert and delete.
 */
package com.synevik.library.repository.storage.database.dao

import androidx.room.Dao
import com.synevik.library.repository.storage.database.entity.chat.agent.DAgent

@Dao
internal interface AgentDao : BaseDao<DAgent>
