/*
 * Builds the WidgetRepository from six dependencies: an AccountRepository, a MailRepository, a
 * MailListApi, a CheckHasNetworkUseCase, a GetGlobalUidsFromCacheUseCase and a
 * WriteGlobalUidsToCacheUseCase. Each comes from its own provider, held unresolved until get()
 * runs. get() resolves them in declaration order and passes them, in the same positions, to
 * AppModule's provideWidgetListRepository, which must not return null. The static create and
 * provideWidgetListRepository methods mirror the constructor and get() for callers that hold
 * providers or already-built objects.
 */
package de.pelraro.android.mailapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.pelraro.android.mailapp.api.MailListApi;
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.AccountRepository;
import de.pelraro.android.mailapp.mails.list.MailRepository;
import de.pelraro.android.mailapp.mails.usecase.GetGlobalUidsFromCacheUseCase;
import de.pelraro.android.mailapp.mails.usecase.WriteGlobalUidsToCacheUseCase;
import de.pelraro.android.mailapp.widget.WidgetRepository;

import javax.inject.Provider;

public final class AppModule_ProvideWidgetListRepositoryFactory implements Factory<WidgetRepository> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * The MailRepository arrives through its own provider, separate from the MailListApi and
   * CheckHasNetworkUseCase providers, so the widget repository receives both the repository and
   * those lower-level objects.
   */
  private final Provider<MailRepository> mailListRepositoryProvider;

  private final Provider<MailListApi> apiProvider;

  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  private final Provider<GetGlobalUidsFromCacheUseCase> getGlobalUidsFromCacheUseCaseProvider;

  private final Provider<WriteGlobalUidsToCacheUseCase> writeGlobalUidsToCacheUseCaseProvider;

  public AppModule_ProvideWidgetListRepositoryFactory(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<MailRepository> mailListRepositoryProvider, Provider<MailListApi> apiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider,
      Provider<GetGlobalUidsFromCacheUseCase> getGlobalUidsFromCacheUseCaseProvider,
      Provider<WriteGlobalUidsToCacheUseCase> writeGlobalUidsToCacheUseCaseProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.mailListRepositoryProvider = mailListRepositoryProvider;
    this.apiProvider = apiProvider;
    this.hasNetworkProvider = hasNetworkProvider;
    this.getGlobalUidsFromCacheUseCaseProvider = getGlobalUidsFromCacheUseCaseProvider;
    this.writeGlobalUidsToCacheUseCaseProvider = writeGlobalUidsToCacheUseCaseProvider;
  }

  @Override
  public WidgetRepository get() {
    // The six values go to AppModule by position and are resolved left to right, with the read use
    // case before the write use case; each slot has a distinct type, so swapping two providers
    // would fail to compile rather than mis-wire silently.
    return provideWidgetListRepository(accountRepositoryProvider.get(), mailListRepositoryProvider.get(), apiProvider.get(), hasNetworkProvider.get(), getGlobalUidsFromCacheUseCaseProvider.get(), writeGlobalUidsToCacheUseCaseProvider.get());
  }

  public static AppModule_ProvideWidgetListRepositoryFactory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<MailRepository> mailListRepositoryProvider, Provider<MailListApi> apiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider,
      Provider<GetGlobalUidsFromCacheUseCase> getGlobalUidsFromCacheUseCaseProvider,
      Provider<WriteGlobalUidsToCacheUseCase> writeGlobalUidsToCacheUseCaseProvider) {
    return new AppModule_ProvideWidgetListRepositoryFactory(accountRepositoryProvider, mailListRepositoryProvider, apiProvider, hasNetworkProvider, getGlobalUidsFromCacheUseCaseProvider, writeGlobalUidsToCacheUseCaseProvider);
  }

  public static WidgetRepository provideWidgetListRepository(AccountRepository accountRepository,
      MailRepository mailListRepository, MailListApi api, CheckHasNetworkUseCase hasNetwork,
      GetGlobalUidsFromCacheUseCase getGlobalUidsFromCacheUseCase,
      WriteGlobalUidsToCacheUseCase writeGlobalUidsToCacheUseCase) {
    // Throws if AppModule yields null, so consumers never receive a null WidgetRepository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWidgetListRepository(accountRepository, mailListRepository, api, hasNetwork, getGlobalUidsFromCacheUseCase, writeGlobalUidsToCacheUseCase));
  }
}
