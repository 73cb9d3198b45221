/*
 * Creates a LoginUseCase from an AccountRepository and a CheckHasNetworkUseCase, both resolved
 * from their providers inside get() and passed to the constructor in that order.
 */
package de.pelraro.android.mailapp.login.usecase;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.AccountRepository;

import javax.inject.Provider;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  public LoginUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public LoginUseCase get() {
    // Both providers are resolved on every call and nothing is cached, so each get() constructs a
    // new LoginUseCase; the repository it receives is whatever the provider returns.
    return newInstance(accountRepositoryProvider.get(), hasNetworkProvider.get());
  }

  public static LoginUseCase_Factory create(Provider<AccountRepository> accountRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new LoginUseCase_Factory(accountRepositoryProvider, hasNetworkProvider);
  }

  /**
   * Lets callers that already hold both objects build the use case without providers.
   */
  public static LoginUseCase newInstance(AccountRepository accountRepository,
      CheckHasNetworkUseCase hasNetwork) {
    return new LoginUseCase(accountRepository, hasNetwork);
  }
}
