package app.di

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.synevik.library.repository.state.prefs.domain.DomainPrefs
import com.synevik.library.repository.state.prefs.session.SessionPrefs
import com.synevik.library.repository.session.storage.TokenStorage
import com.synevik.library.repository.remote.api.Api
import com.synevik.library.repository.remote.api.AuthApi
import com.synevik.library.repository.remote.api.KnowledgeBaseApi
import com.synevik.library.repository.remotecalls.RemoteRepository
import com.synevik.library.repository.remotecalls.interceptors.AuthHeaderInterceptor
import com.synevik.library.repository.remotecalls.interceptors.AuthInterceptor
import com.synevik.library.repository.messages.MessagesSender
import com.synevik.library.repository.storage.database.HcSdkDatabase
import com.synevik.library.repository.storage.database.RoomRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

// Top-level domain appended to the primary host
var primaryDomain = "example"

// Top-level domain appended to the secondary host
var secondaryDomain = "example"

/**
 * Read on every access, so a change to secondaryDomain takes effect for any URL built afterwards;
 * values already captured are not updated.
 */
val secondaryBaseUrl: String
    get() {
        return "https://_dps_.chatdesk.$secondaryDomain"
    }

/**
 * Read on every access, so reassigning primaryDomain before clients are built changes the host
 * they use.
 */
val primaryBaseUrl: String
    get() {
        return "https://_dps_.supportdesk.$primaryDomain"
    }

val uiModule = module {
    single<Gson> {
        provideGson()
    }

    // A new cache object is provided on each request, one per client built.
    factory {
        provideCache(androidContext())
    }

    // Each get() of the "device" client builds a new OkHttpClient; sharing happens only through
    // the singleton Api at line 65 that wraps it.
    factory(named("device")) {
        buildOkHttpClient(get(), get(), authInterceptor = get())
    }

    // Only the cache is passed, so video traffic goes out with no auth interceptor.
    factory(named("video")) {
        buildOkHttpClient(get())
    }

    // A fresh AuthHeaderInterceptor is made for every client built here, so it holds no state
    // shared between clients.
    factory(named("organization")) {
        buildOkHttpClient(get(), get(), AuthHeaderInterceptor(get()))
    }

    factory(named("auth")) {
        buildOkHttpClient(get(), get())
    }

    single<Api>(named("device")) {
        provideApi(get(), get(named("device")))
    }

    single<Api>(named("organization")) {
        provideApi(get(), get(named("organization")))
    }

    single<AuthApi>(named("auth")) {
        provideAuthApi(get(), get(named("auth")))
    }

    // The knowledge base API goes through the "organization" client, so it gets the same header
    // interceptor as the organization Api.
    single<KnowledgeBaseApi>(named("kb")) {
        provideKbApi(get(), get(named("organization")))
    }

    single {
        provideSdk(androidContext(), get(named("video")))
    }

    single<RemoteRepository> {
        provideRepositoryDataSource(get(named("device")), get(named("organization")), get(named("kb")))
    }

    // The AuthInterceptor is a singleton built from the "auth" AuthApi, and the "device" client
    // factory pulls it in as its interceptor; the "auth" client itself does not take it.
    single<AuthInterceptor> {
        provideRepositoryLayer(get(named("auth")), get(), get(), get())
    }
}

val databaseModule = module {
    fun buildDatabase(
        context: Application,
        foreground: Boolean
    ): HcSdkDatabase {
        return HcSdkDatabase.getInstance(context, foreground)
    }

    fun buildStorageDao(db: HcSdkDatabase): RoomRepository {
        return RoomRepository(db)
    }

    // The flag is always false for the instance created here.
    single<HcSdkDatabase> {
        buildDatabase(androidApplication(), false)
    }

    single<RoomRepository> {
        buildStorageDao(get())
    }
}

val notificationModule = module {
    factory {
        RepositoryModule2.provideGetAllChatsUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetFrequentlyAskedQuestionsUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetChatsWithStatusUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetCustomerTokenUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetKnowledgeBaseArticlesUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetKnowledgeBaseCategoriesUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetKnowledgeBaseCategoryUseCase(get())
    }

    factory {
        RepositoryModule2.provideGetPaymentTokenUseCase(get())
    }

    factory {
        RepositoryModule2.provideIdentifyUseCase(get())
    }

    factory {
        RepositoryModule2.provideLoginUseCase(get())
    }

    factory {
        RepositoryModule2.provideSetupCrunchWithApiKeyUseCase(get())
    }

    factory {
        RepositoryModule2.provideSetupSynevikWithApiKeyUseCase(get())
    }

    factory {
        RepositoryModule2.provideStartNewChatUseCase(get())
    }

    factory {
        RepositoryModule2.logOutUseCase(get())
    }
}

val deviceModule = module {
    fun buildDevice(context: Context, api: Api): MessagesSender {
        // The device type is fixed to "customer" for every sender this module builds.
        return MessagesSender(context, api, deviceType = "customer")
    }

    single<MessagesSender> {
        buildDevice(androidContext(), get(named("device")))
    }
}

val analyticsModule = module {
}

val storageModule = module {
    single<DomainPrefs> {
        AppModule.createDomainPrefs(get())
    }

    single<SessionPrefs> {
        AppModule.createSessionPrefs(get())
    }

    single<TokenStorage> {
        AppModule.createTokenStorage(get())
    }

    single<ExpireLiveData> {
        AppModule.createExpireLiveData()
    }
}

val syncModule = module {
    single<MessagesHandler> {
        ApiModule.createMessagesHandler(get())
    }
}

val repositoryModule = module {
}

val viewModelModule = module {
}
