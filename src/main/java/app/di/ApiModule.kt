/*
 * Registers a Koin singleton that builds one SocketRepository from the container's Gson, created
 * when first requested.
 */
package app.di

import com.google.gson.Gson
import com.synevik.library.repository.socket.SocketRepository
import org.koin.core.module.Module

internal object ApiModule {

    fun registerApi(module: Module) {
        with(module) {
            single {
                buildApi(get())
            }
        }
    }

    private fun buildApi(gson: Gson): SocketRepository {
        return SocketRepository(gson)
    }

}
