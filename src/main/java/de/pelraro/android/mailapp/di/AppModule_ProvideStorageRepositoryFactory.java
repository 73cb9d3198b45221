/*
 * Builds the StorageRepository from an AccountRepository and a StorageApi. Both providers are
 * stored at construction and resolved only inside get(), then passed, account first, to
 * AppModule's provideStorageRepository. A null result is turned into an exception instead of being
 * injected.
 */
package de.pelraro.android.mailapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.pelraro.android.mailapp.api.StorageApi;
import de.pelraro.android.mailapp.login.AccountRepository;
import de.pelraro.android.mailapp.storage.filelist.StorageRepository;

import javax.inject.Provider;

public final class AppModule_ProvideStorageRepositoryFactory implements Factory<StorageRepository> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<StorageApi> apiProvider;

  public AppModule_ProvideStorageRepositoryFactory(
      Provider<AccountRepository> accountRepositoryProvider, Provider<StorageApi> apiProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public StorageRepository get() {
    // Providers are resolved left to right, so the AccountRepository is obtained before the
    // StorageApi on every call; nothing is cached here.
    return provideStorageRepository(accountRepositoryProvider.get(), apiProvider.get());
  }

  public static AppModule_ProvideStorageRepositoryFactory create(
      Provider<AccountRepository> accountRepositoryProvider, Provider<StorageApi> apiProvider) {
    return new AppModule_ProvideStorageRepositoryFactory(accountRepositoryProvider, apiProvider);
  }

  /**
   * Usable without providers when both dependencies are already in hand; applies the same null
   * check as get().
   */
  public static StorageRepository provideStorageRepository(AccountRepository accountRepository,
      StorageApi api) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStorageRepository(accountRepository, api));
  }
}
