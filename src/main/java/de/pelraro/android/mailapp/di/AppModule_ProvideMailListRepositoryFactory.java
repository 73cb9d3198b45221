/*
 * Builds the MailRepository for the dependency graph from an AccountRepository, a MailListApi and
 * a CheckHasNetworkUseCase. The three providers are held from construction and resolved only when
 * get() runs. They are then passed in that fixed order to AppModule's provideMailListRepository,
 * whose result must not be null.
 */
package de.pelraro.android.mailapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.pelraro.android.mailapp.api.MailListApi;
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.AccountRepository;
import de.pelraro.android.mailapp.mails.list.MailRepository;

import javax.inject.Provider;

public final class AppModule_ProvideMailListRepositoryFactory implements Factory<MailRepository> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<MailListApi> apiProvider;

  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  public AppModule_ProvideMailListRepositoryFactory(
      Provider<AccountRepository> accountRepositoryProvider, Provider<MailListApi> apiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.apiProvider = apiProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public MailRepository get() {
    // Each call resolves all three providers and invokes AppModule again; this class caches
    // nothing, so each call yields whatever AppModule returns for freshly resolved dependencies.
    return provideMailListRepository(accountRepositoryProvider.get(), apiProvider.get(), hasNetworkProvider.get());
  }

  public static AppModule_ProvideMailListRepositoryFactory create(
      Provider<AccountRepository> accountRepositoryProvider, Provider<MailListApi> apiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new AppModule_ProvideMailListRepositoryFactory(accountRepositoryProvider, apiProvider, hasNetworkProvider);
  }

  public static MailRepository provideMailListRepository(AccountRepository accountRepository,
      MailListApi api, CheckHasNetworkUseCase hasNetwork) {
    // checkNotNullFromProvides throws a NullPointerException if AppModule returns null, so callers
    // of this static method never see a null repository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMailListRepository(accountRepository, api, hasNetwork));
  }
}
