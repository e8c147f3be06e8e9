/*
 * Wires persistent stores into Koin by opening four app-private SharedPreferences files, each
 * registered under its own qualifier, and then wrapping them in typed store classes that also take
 * a Gson from the container. ChatState is the only store built without a preferences file. Every
 * definition is a single, so each object is created lazily on first request and then shared by all
 * callers.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import com.synevik.library.repository.state.prefs.domain.DomainPrefsImpl
import com.synevik.library.repository.state.prefs.options.ChatOpenPrefs
import com.synevik.library.repository.state.prefs.options.ChatOpenPrefsImpl
import com.synevik.library.repository.state.prefs.options.OptionsPrefs
import com.synevik.library.repository.state.prefs.options.OptionsPrefsImpl
import com.synevik.library.repository.state.prefs.session.SessionPrefs
import com.synevik.library.repository.state.prefs.session.SessionPrefsImpl
import com.synevik.library.repository.session.storage.SharedPrefsTokenStorage
import com.synevik.library.repository.session.storage.TokenStorage
import com.synevik.library.repository.state.chat.ChatState
import com.synevik.library.repository.state.chat.ChatStateImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named

internal object DataModule {

    fun registerDefinitions(module: Module) {
        with(module) {
            // Qualifiers are required because all four preferences singletons share the
            // SharedPreferences type, so an unqualified get() could not pick among them.
            single(named("secure")) {
                openPreferences(androidContext(), "hc.sdk.secure")
            }
            single(named("settings")) {
                openPreferences(androidContext(), "hc.sdk.settings")
            }
            single(named("advanced")) {
                openPreferences(androidContext(), "hc.sdk.advanced")
            }
            single(named("client")) {
                openPreferences(androidContext(), "hc.sdk.client")
            }
            // The secure file is resolved by qualifier and Gson by type, so resolving this fails
            // at first use unless the graph holds a Gson definition.
            single {
                buildDataStore(
                    get(named("secure")),
                    get()
                )
            }
            // Reuses the secure preferences also handed to TokenStorage above, so the two stores
            // share one file.
            single {
                buildSecureStorage(get(named("secure")))
            }
            single {
                buildSettingsStore(
                    get(named("settings")),
                    get()
                )
            }
            single {
                buildClientStore(
                    get(named("client")),
                    get()
                )
            }
            single {
                buildAdvancedStore(
                    get(named("advanced")),
                    get()
                )
            }
            single {
                buildLocalStorage()
            }
        }
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Android returns the same
     * SharedPreferences object for a given name within a process, so these singletons and any
     * other getSharedPreferences call with that name share state.
     */
    private fun openPreferences(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private fun buildSecureStorage(preferences: SharedPreferences): DomainPrefs {
        return DomainPrefsImpl(preferences)
    }

    private fun buildDataStore(preferences: SharedPreferences, gson: Gson): TokenStorage {
        return SharedPrefsTokenStorage(preferences, gson)
    }

    private fun buildClientStore(preferences: SharedPreferences, gson: Gson): SessionPrefs {
        return SessionPrefsImpl(preferences, gson)
    }

    private fun buildSettingsStore(preferences: SharedPreferences, gson: Gson): OptionsPrefs {
        return OptionsPrefsImpl(preferences, gson)
    }

    private fun buildAdvancedStore(preferences: SharedPreferences, gson: Gson): ChatOpenPrefs {
        return ChatOpenPrefsImpl(preferences, gson)
    }

    private fun buildLocalStorage(): ChatState {
        return ChatStateImpl()
    }

}
