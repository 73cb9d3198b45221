/*
 * Builds the app-wide networking stack and repository graph as Hilt singletons: one OkHttpClient
 * feeds one Retrofit instance, every API interface is created from that Retrofit, and repositories
 * receive those APIs plus the shared AccountRepository. Authentication failures loop back through
 * TokenAuthenticator into AccountRepository, whose API depends on the same client, so that cycle
 * is broken with Provider injections. Because every binding is @Singleton, each API and repository
 * exists once per application process.
 */
package de.pelraro.android.mailapp.di

import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.ActiveEmailAddresses
import de.pelraro.android.mailapp.addressbook.AddressbookRepository
import de.pelraro.android.mailapp.addressbook.AddressbookRepositoryImpl
import de.pelraro.android.mailapp.api.AccountApi
import de.pelraro.android.mailapp.api.ActiveEmailAddressDeserializer
import de.pelraro.android.mailapp.api.AddressbookApi
import de.pelraro.android.mailapp.api.CalendarApi
import de.pelraro.android.mailapp.api.ComposeApi
import de.pelraro.android.mailapp.api.MailFolderApi
import de.pelraro.android.mailapp.api.MailListApi
import de.pelraro.android.mailapp.api.ResultCallAdapterFactory
import de.pelraro.android.mailapp.api.StorageApi
import de.pelraro.android.mailapp.api.TokenAuthenticator
import de.pelraro.android.mailapp.api.UserAgentProvider
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase
import de.pelraro.android.mailapp.calendar.AlarmTriggerDeserializer
import de.pelraro.android.mailapp.calendar.CalendarRepository
import de.pelraro.android.mailapp.calendar.CalendarRepositoryImpl
import de.pelraro.android.mailapp.calendar.model.EventAlarmTrigger
import de.pelraro.android.mailapp.compose.sendMail.ComposeRepository
import de.pelraro.android.mailapp.login.AccountRepository
import de.pelraro.android.mailapp.login.TokenBundleDeserializer
import de.pelraro.android.mailapp.login.model.TokenBundle
import de.pelraro.android.mailapp.mails.folders.MailFolderRepository
import de.pelraro.android.mailapp.mails.list.MailRepository
import de.pelraro.android.mailapp.mails.usecase.GetGlobalUidsFromCacheUseCase
import de.pelraro.android.mailapp.mails.usecase.WriteGlobalUidsToCacheUseCase
import de.pelraro.android.mailapp.storage.filelist.StorageRepository
import de.pelraro.android.mailapp.widget.WidgetRepository

import java.util.concurrent.TimeUnit

import javax.inject.Provider
import javax.inject.Singleton

import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(tokenAuthenticator: TokenAuthenticator): OkHttpClient {
        // Only one enqueued (asynchronous) call runs at a time across all hosts, and later
        // enqueued calls wait in the dispatcher queue, so one slow request delays the rest; calls
        // made with execute() are not limited by this.
        val dispatcher = Dispatcher()
        dispatcher.maxRequests = 1

        val builder = OkHttpClient.Builder()

        // Redirects are not followed, so a 3xx response, including an HTTP to HTTPS one, reaches
        // the caller unchanged.
        builder.followRedirects(false)
        builder.followSslRedirects(false)

        builder.dispatcher(dispatcher)
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)

        // The application interceptor sees each call once, while the network interceptor below
        // runs for every actual request, including authenticator retries.
        builder.addInterceptor(UserAgentProvider())
        // pass-through network interceptor
        builder.addNetworkInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
        // On a 401 response OkHttp asks the authenticator for a new request to retry; a null
        // result passes the 401 to the caller.
        builder.authenticator(tokenAuthenticator)

        return builder.build()
    }

    /**
     * The base URL is read from the string resource when Retrofit is first injected, and it must
     * end with a slash. Gson is lenient, accepting malformed JSON such as unquoted names, and uses
     * custom deserializers for three model types.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .client(client)
            .baseUrl(MailApp.get(R.string.base_url))
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapter(EventAlarmTrigger::class.java, AlarmTriggerDeserializer())
                        .registerTypeAdapter(TokenBundle::class.java, TokenBundleDeserializer())
                        .registerTypeAdapter(ActiveEmailAddresses::class.java, ActiveEmailAddressDeserializer())
                        .setLenient()
                        .create()
                )
            )
            .build()

    /**
     * Each API interface is a Retrofit proxy on the single client, so all of them share the
     * one-request dispatcher and the authenticator.
     */
    @Provides
    @Singleton
    fun provideAccountApi(retrofit: Retrofit) =
        retrofit.create<AccountApi>()

    @Provides
    @Singleton
    fun provideComposeApi(retrofit: Retrofit) =
        retrofit.create<ComposeApi>()

    @Provides
    @Singleton
    fun provideMailFolderApi(retrofit: Retrofit) =
        retrofit.create<MailFolderApi>()

    @Provides
    @Singleton
    fun provideMailListApi(retrofit: Retrofit) =
        retrofit.create<MailListApi>()

    @Provides
    @Singleton
    fun provideAddressbookApi(retrofit: Retrofit) =
        retrofit.create<AddressbookApi>()

    @Provides
    @Singleton
    fun provideCalendarApi(retrofit: Retrofit) =
        retrofit.create<CalendarApi>()

    @Provides
    @Singleton
    fun provideStorageApi(retrofit: Retrofit) =
        retrofit.create<StorageApi>()

    /**
     * AccountRepository comes through a Provider because it needs AccountApi, which needs
     * Retrofit, which needs the OkHttpClient built around this authenticator; a direct dependency
     * would be a cycle Dagger rejects, and the Provider defers lookup until get() is called.
     */
    @Provides
    @Singleton
    fun provideTokenAuthenticator(provider: Provider<AccountRepository>) =
        TokenAuthenticator(provider)

    /**
     * AccountApi is likewise injected as a Provider, so building this repository does not force
     * Retrofit and the client to exist first.
     */
    @Provides
    @Singleton
    fun provideAccountRepository(
        provider: Provider<AccountApi>,
        hasNetwork: CheckHasNetworkUseCase
    ) =
        AccountRepository(provider, hasNetwork)

    @Provides
    @Singleton
    fun provideComposeRepository(accountRepository: AccountRepository, api: ComposeApi) =
        ComposeRepository(accountRepository, api)

    @Provides
    @Singleton
    fun provideMailFolderRepository(accountRepository: AccountRepository, api: MailFolderApi) =
        MailFolderRepository(accountRepository, api)

    /**
     * The binding is for MailRepository, whatever the function name says, so consumers inject
     * MailRepository.
     */
    @Provides
    @Singleton
    fun provideMailListRepository(
        accountRepository: AccountRepository,
        api: MailListApi,
        hasNetwork: CheckHasNetworkUseCase
    ) =
        MailRepository(accountRepository, api, hasNetwork)

    @Provides
    @Singleton
    fun provideWidgetListRepository(
        accountRepository: AccountRepository,
        mailListRepository: MailRepository,
        api: MailListApi,
        hasNetwork: CheckHasNetworkUseCase,
        getGlobalUidsFromCacheUseCase: GetGlobalUidsFromCacheUseCase,
        writeGlobalUidsToCacheUseCase: WriteGlobalUidsToCacheUseCase
    ) = WidgetRepository(
        accountRepository,
        mailListRepository,
        api,
        hasNetwork,
        getGlobalUidsFromCacheUseCase,
        writeGlobalUidsToCacheUseCase
    )

    /**
     * The declared return type binds the CalendarRepository interface, so injecting
     * CalendarRepositoryImpl directly finds no binding; the addressbook binding below works the
     * same way, while the other repositories are bound as concrete classes.
     */
    @Provides
    @Singleton
    fun provideCalendarRepository(api: CalendarApi): CalendarRepository = CalendarRepositoryImpl(api)

    @Provides
    @Singleton
    fun provideStorageRepository(accountRepository: AccountRepository, api: StorageApi) =
        StorageRepository(accountRepository, api)

    @Provides
    @Singleton
    fun provideAddressbookRepository(accountRepository: AccountRepository, api: AddressbookApi): AddressbookRepository =
        AddressbookRepositoryImpl(accountRepository, api)
}
