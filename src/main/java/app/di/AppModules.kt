/*
 * Builds the SDK's dependency graph as Koin modules: HTTP clients and Retrofit services, the
 * Repository facade, SharedPreferences and chat-state definitions, the Room database and the
 * message sender. Gson and purpose-specific OkHttp clients feed the Retrofit services, which
 * RemoteRepository groups and Repository combines with prefs, token storage, socket and chat
 * state. The lateinit baseUrl and knowledgeBaseUrl are read only when a Retrofit service is first
 * built, so they must be assigned before any Api, AuthApi or KnowledgeBaseApi single is resolved.
 * The top-level domain variables and URL getters are shared mutable state read at each access.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import app.utils.DebugMode
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.synevik.library.repository.Repository
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData
import com.synevik.library.repository.remote.api.Api
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.KnowledgeBaseApi
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer
import com.synevik.library.repository.remote.deserializers.TimeDataDeserializer
import com.synevik.library.repository.remotecalls.RemoteRepository
import com.synevik.library.repository.remotecalls.interceptors.AuthInterceptor
import com.synevik.library.repository.remotecalls.interceptors.DomainInterceptor
import com.synevik.library.repository.socket.SocketRepository
import com.synevik.library.repository.state.ChatStore
import com.synevik.library.repository.state.prefs.options.ChatOpenPrefs
import com.synevik.library.repository.state.prefs.options.OptionsPrefs
import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import com.synevik.library.repository.state.prefs.session.SessionPrefs
import com.synevik.library.repository.session.storage.TokenStorage
import com.synevik.library.repository.state.chat.ChatState
import com.synevik.library.repository.state.chat.ChatStateImpl
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory
import coil.ImageLoader
import coil.util.DebugLogger
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import android.app.Application
import com.synevik.library.repository.messages.MessagesSender
import com.synevik.library.repository.storage.database.HcSdkDatabase
import com.synevik.library.repository.storage.database.RoomRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Reading either lateinit field before assignment throws UninitializedPropertyAccessException, and
 * the only reads are in buildApi, buildAuthApi and buildKbApi.
 */
internal object AppModules {
    // Base URL for the chat and auth APIs
    lateinit var baseUrl: String
    // Base URL for the knowledge base API
    lateinit var knowledgeBaseUrl: String

    /**
     * Zone of the chat hosts that the socket addresses are built on.
     */
    fun getDomainZone(): String = secondaryDomain

    object NetworkModule {
        /**
         * Nothing here is built until first requested, since none of these definitions is marked
         * createdAtStart. Qualifiers separate the four OkHttpClient variants and the two Api
         * singles, so an unqualified get() for those types would not match them.
         */
        val koinModule = module {
            single { provideCache(androidContext()) }

            single { provideGson() }

            // The AuthApi it needs comes from the auth client, which carries only the
            // DomainInterceptor; if that client also carried the AuthInterceptor, building the
            // interceptor would require itself.
            single<AuthInterceptor> { provideRepositoryLayer(get(named("auth")), get(), get(), get()) }

            // Clients are factories, so each resolution builds a new client; the cache is a
            // single, so every cached client shares one cache object on the cacheDir.
            factory(named("device")) {
                // Requests pass the DomainInterceptor and then the AuthInterceptor, and responses
                // may be served from the shared cache.
                buildOkHttpClient(cache = get(), domainPrefs = get(), authInterceptor = get())
            }
            // Has the cache but no domain rewriting or auth; only the image loader uses it.
            factory(named("video")) { buildOkHttpClient(cache = get()) }
            factory(named("organization")) {
                buildOkHttpClient(domainPrefs = get(), authInterceptor = get())
            }
            factory(named("auth")) { buildOkHttpClient(domainPrefs = get()) }

            single<Api>(named("device")) { provideApi(get(), get(named("device"))) }
            // Both Api singles target baseUrl and differ only in their client: the organization
            // client has no cache.
            single<Api>(named("organization")) { provideApi(get(), get(named("organization"))) }

            single<AuthApi>(named("auth")) { provideAuthApi(get(), get(named("auth"))) }

            // Knowledge base calls go to knowledgeBaseUrl but reuse the organization client, so
            // they carry the same domain and auth interceptors.
            single<KnowledgeBaseApi>(named("kb")) { provideKbApi(get(), get(named("organization"))) }
            // end API services

            single { provideSdk(androidContext(), get(named("video"))) }

            single<RemoteRepository> {
                // Positional order device, organization, kb must match RemoteRepository's
                // parameters, because all three are plain Api or service types and a swap would
                // still compile.
                provideRepositoryDataSource(get(named("device")), get(named("organization")), get(named("kb")))
            }
        }

        private fun buildCache(context: Context): Cache {
            // 10 * 1024 * 1024L = 10,485,760 bytes, the size limit above which OkHttp evicts
            // entries; the device and video clients share this limit.
            return Cache(context.cacheDir, 10 * 1024 * 1024L)
        }

        private fun buildGson(): Gson {
            // Custom deserializers handle TimeData and NMessage. IDENTITY keeps JSON keys equal to
            // the Kotlin field names, and lenient mode accepts input a strict reader would reject,
            // such as unquoted names.
            return GsonBuilder()
                .registerTypeAdapter(
                    TimeData::class.java,
                    TimeDataDeserializer()
                )
                .registerTypeAdapter(
                    NMessage::class.java,
                    NMessageItemDeserializer()
                )
                .registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory())
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setLenient()
                .create()
        }

        /**
         * All three service builders go through this function. Retrofit rejects a baseUrl whose
         * path does not end in '/', and the URL getters below append one.
         */
        private fun <T> buildRetrofitService(
            baseUrl: String,
            gson: Gson,
            okHttpClient: OkHttpClient,
            clazz: Class<T>
        ): T {
            val retrofit =
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build()

            // The returned proxy sends each call through okHttpClient and parses bodies with the
            // given gson.
            return retrofit.create(clazz)
        }

        /**
         * Api and AuthApi both use baseUrl; only the client passed in tells them apart.
         */
        private fun buildApi(gson: Gson, okHttpClient: OkHttpClient): Api {
            return buildRetrofitService(
                baseUrl,
                gson,
                okHttpClient,
                Api::class.java
            )
        }

        private fun buildKbApi(gson: Gson, okHttpClient: OkHttpClient): KnowledgeBaseApi {
            return buildRetrofitService(
                knowledgeBaseUrl,
                gson,
                okHttpClient,
                KnowledgeBaseApi::class.java
            )
        }

        private fun buildAuthApi(gson: Gson, okHttpClient: OkHttpClient): AuthApi {
            return buildRetrofitService(
                baseUrl,
                gson,
                okHttpClient,
                AuthApi::class.java
            )
        }

        private fun buildOkHttpClient(
            cache: Cache? = null,
            domainPrefs: DomainPrefs? = null,
            interceptor: Interceptor? = null,
            authInterceptor: AuthInterceptor? = null
        ): OkHttpClient {
            val builder = OkHttpClient.Builder()

            // Each limit applies separately to connecting, to each read and to each write, so a
            // stalled call can wait several minutes before failing.
            builder
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)

            // A null argument leaves that feature out; for example, the video client passes only a
            // cache and gets no interceptors.
            cache?.let { builder.cache(it) }
            // Application interceptors run in the order they were added, so the DomainInterceptor
            // sees and can rewrite a request before the AuthInterceptor does.
            domainPrefs?.let { prefs -> builder.addInterceptor(DomainInterceptor(prefs)) }
            interceptor?.let { builder.addInterceptor(it) }
            authInterceptor?.let { builder.addInterceptor(it) }

            val okHttpClient = builder.build()
            return okHttpClient
        }

        private fun buildRepositoryDataSource(
            api: Api,
            organizationApi: Api,
            kbApi: KnowledgeBaseApi
        ): RemoteRepository {
            return RemoteRepository(api, organizationApi, kbApi)
        }

        /**
         * Image requests use the video client and its disk cache. The debug logger is attached
         * only while DebugMode reports enabled; otherwise logging is off.
         */
        private fun buildSdk(context: Context, okHttpClient: OkHttpClient): ImageLoader {
            return ImageLoader.Builder(context)
                .okHttpClient(okHttpClient)
                .crossfade(true)
                .logger(if (DebugMode.isEnabled()) DebugLogger() else null)
                .build()
        }

        private fun buildRepositoryLayer(
            authApi: AuthApi,
            domainPrefs: DomainPrefs,
            sessionPrefs: SessionPrefs,
            tokenStorage: TokenStorage
        ): AuthInterceptor {
            return AuthInterceptor(
                authApi,
                domainPrefs,
                sessionPrefs,
                tokenStorage
            )
        }

        /**
         * The provide functions only delegate to the private build functions, so the same objects
         * can also be created outside Koin with explicit arguments.
         */
        fun provideApi(gson: Gson, okHttpClient: OkHttpClient): Api {
            return buildApi(gson, okHttpClient)
        }

        fun provideSdk(context: Context, okHttpClient: OkHttpClient): ImageLoader {
            return buildSdk(context, okHttpClient)
        }

        fun provideRepositoryDataSource(
            api: Api,
            organizationApi: Api,
            kbApi: KnowledgeBaseApi
        ): RemoteRepository {
            return buildRepositoryDataSource(api, organizationApi, kbApi)
        }

        fun provideAuthApi(gson: Gson, okHttpClient: OkHttpClient): AuthApi {
            return buildAuthApi(gson, okHttpClient)
        }

        fun provideCache(context: Context): Cache {
            return buildCache(context)
        }

        fun provideGson(): Gson {
            return buildGson()
        }

        fun provideKbApi(gson: Gson, okHttpClient: OkHttpClient): KnowledgeBaseApi {
            return buildKbApi(gson, okHttpClient)
        }

        fun provideRepositoryLayer(
            authApi: AuthApi,
            domainPrefs: DomainPrefs,
            sessionPrefs: SessionPrefs,
            tokenStorage: TokenStorage
        ): AuthInterceptor {
            return buildRepositoryLayer(
                authApi,
                domainPrefs,
                sessionPrefs,
                tokenStorage
            )
        }
    }

    object RepositoryModule {
        /**
         * Each argument is resolved by type alone. Exactly one unqualified definition of each
         * type, ChatState included, must be loaded, or resolution fails when Repository is first
         * requested.
         */
        val koinModule = module {
            single {
                provideRepository(
                    domainPrefs = get(),
                    remoteRepository = get(),
                    tokenStorage = get(),
                    sessionPrefs = get(),
                    optionsPrefs = get(),
                    chatOpenPrefs = get(),
                    socketRepository = get(),
                    storage = get(),
                    chatStore = get()
                )
            }
        }
        fun provideRepository(
            domainPrefs: DomainPrefs,
            remoteRepository: RemoteRepository,
            tokenStorage: TokenStorage,
            sessionPrefs: SessionPrefs,
            optionsPrefs: OptionsPrefs,
            chatOpenPrefs: ChatOpenPrefs,
            socketRepository: SocketRepository,
            storage: ChatState,
            chatStore: ChatStore
        ): Repository {
            return buildRepository(
                domainPrefs,
                remoteRepository,
                tokenStorage,
                sessionPrefs,
                optionsPrefs,
                chatOpenPrefs,
                socketRepository,
                storage,
                chatStore
            )
        }
        private fun buildRepository(
            domainPrefs: DomainPrefs,
            remoteRepository: RemoteRepository,
            tokenStorage: TokenStorage,
            sessionPrefs: SessionPrefs,
            optionsPrefs: OptionsPrefs,
            chatOpenPrefs: ChatOpenPrefs,
            socketRepository: SocketRepository,
            storage: ChatState,
            chatStore: ChatStore
        ): Repository {
            // Arguments are positional and ordered differently from this function's parameters:
            // remoteRepository comes first and chatStore comes before chatOpenPrefs. Any
            // reordering must stay aligned with the Repository constructor.
            return Repository(
                remoteRepository,
                domainPrefs,
                tokenStorage,
                sessionPrefs,
                optionsPrefs,
                chatStore,
                chatOpenPrefs,
                socketRepository,
                storage
            )
        }

    }

    object DataModule {
        /**
         * Each of these objects has the shape of a Koin definition, Scope plus ParametersHolder to
         * a value, so it can be passed where a definition lambda is expected; the parameters are
         * ignored.
         */
        object StorageDefinition : (Scope, ParametersHolder) -> ChatState {
            override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ChatState {
                // Returns a new ChatStateImpl on each call, so whether instances are shared
                // depends on registering this definition as single or factory.
                return createLocalStorage()
            }
        }

        private fun createLocalStorage(): ChatState {
            return ChatStateImpl()
        }

        private fun createPreferences(context: Context, name: String): SharedPreferences {
            // MODE_PRIVATE restricts the file to this app. Android returns the same instance for a
            // repeated name within one process, so each definition below always yields one fixed
            // file.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }

        /**
         * The names are on-disk file keys, so renaming one starts from an empty file and leaves
         * the old data unread.
         */
        private const val PREFS_NAME = "hc.sdk.sp"
        private const val PREFS_SETTINGS_NAME = "hc.sdk.settings"
        private const val PREFS_SETTINGSA_NAME = "hc.sdk.settings.a"

        /**
         * All three definitions return SharedPreferences, so registering more than one of them
         * needs distinct qualifiers for Koin to tell them apart.
         */
        object SdkPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {
            override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SharedPreferences {
                return createPreferences(scope.androidContext(), PREFS_NAME)
            }
        }

        object SettingsPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {
            override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SharedPreferences {
                return createPreferences(scope.androidContext(), PREFS_SETTINGS_NAME)
            }
        }

        object SettingsAPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {
            override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SharedPreferences {
                return createPreferences(scope.androidContext(), PREFS_SETTINGSA_NAME)
            }
        }

    }

}

// Top-level domain appended to the primary host
var primaryDomain = "example"

// Top-level domain appended to the secondary host
var secondaryDomain = "example"

/**
 * Read on every access, so a change to secondaryDomain takes effect for any URL built afterwards;
 * values already captured are not updated. The system property synevik.server, when set, stands
 * for the host.
 */
val secondaryBaseUrl: String
    get() {
        return (System.getProperty("synevik.server") ?: "https://_dps_.chatdesk.$secondaryDomain") + "/"
    }

/**
 * Read on every access, so reassigning primaryDomain before clients are built changes the host
 * they use. The system property synevik.server, when set, stands for the host.
 */
val primaryBaseUrl: String
    get() {
        // Uses the same override as secondaryBaseUrl, so when synevik.server is set both getters
        // return the same URL and the domain variables have no effect.
        return (System.getProperty("synevik.server") ?: "https://_dps_.supportdesk.$primaryDomain") + "/"
    }

/**
 * Both definitions are singles, so the database is opened on the first get and reused afterwards.
 */
val databaseModule = module {
    fun buildDatabase(
        context: Application,
        foreground: Boolean
    ): HcSdkDatabase {
        return HcSdkDatabase.createDatabase(context, foreground)
    }

    fun buildStorageDao(db: HcSdkDatabase): RoomRepository {
        return RoomRepository(db)
    }

    single<HcSdkDatabase> {
        // The foreground flag is always false here; its effect is decided inside
        // HcSdkDatabase.createDatabase.
        buildDatabase(androidApplication(), false)
    }

    single<RoomRepository> {
        // Wraps the single database instance, so every RoomRepository consumer works on the same
        // database.
        buildStorageDao(get())
    }
}

val deviceModule = module {
    fun buildDevice(context: Context, api: Api): MessagesSender {
        // Messages go out with senderType "customer" through the device Api, whose client carries
        // the shared cache, domain rewriting and auth.
        return MessagesSender(context, api, senderType = "customer")
    }

    single<MessagesSender> {
        // The qualifier is required here, because an unqualified get() would not match either
        // named Api single.
        buildDevice(androidContext(), get(named("device")))
    }
}
