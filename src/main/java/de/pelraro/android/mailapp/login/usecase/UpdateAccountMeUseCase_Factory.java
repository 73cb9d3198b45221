/*
 * Creates an UpdateAccountMeUseCase by resolving an AccountRepository and a CheckHasNetworkUseCase
 * from their providers when get() runs and passing them to the constructor, repository first.
 */
package de.pelraro.android.mailapp.login.usecase;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.AccountRepository;

import javax.inject.Provider;

public final class UpdateAccountMeUseCase_Factory implements Factory<UpdateAccountMeUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  /**
   * Stores the providers without calling them, so neither dependency is built when this factory
   * is.
   */
  public UpdateAccountMeUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public UpdateAccountMeUseCase get() {
    // A new UpdateAccountMeUseCase is constructed on each call; this factory keeps no instance
    // between calls.
    return newInstance(accountRepositoryProvider.get(), hasNetworkProvider.get());
  }

  public static UpdateAccountMeUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new UpdateAccountMeUseCase_Factory(accountRepositoryProvider, hasNetworkProvider);
  }

  /**
   * Direct construction path for callers with both objects already resolved; the constructor
   * result needs no null check.
   */
  public static UpdateAccountMeUseCase newInstance(AccountRepository accountRepository,
      CheckHasNetworkUseCase hasNetwork) {
    return new UpdateAccountMeUseCase(accountRepository, hasNetwork);
  }
}
