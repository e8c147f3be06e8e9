/*
 * Adds a ChatStore definition to a caller's Koin module. Declared with single, the ChatStore is
 * built once per Koin application, on first request, from the RoomRepository that get() resolves.
 */
package app.di

import com.synevik.library.repository.state.ChatStore
import com.synevik.library.repository.storage.database.RoomRepository
import org.koin.core.module.Module

/**
 * Registers ChatStore as a singleton over the Room repository.
 */
internal object ChatStoreModule {

    fun registerRepository(module: Module) {
        with(module) {
            // RoomRepository must be declared elsewhere in the graph, or resolution fails when
            // ChatStore is first requested.
            single {
                buildRepository(get())
            }
        }
    }

    private fun buildRepository(repository: RoomRepository): ChatStore {
        return ChatStore(repository)
    }

}
