/*
 * Creates an AccountRepository, giving it the AccountApi provider itself rather than a resolved
 * AccountApi, together with a CheckHasNetworkUseCase resolved at get() time.
 */
package de.pelraro.android.mailapp.login;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.api.AccountApi;
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;

import javax.inject.Provider;

public final class AccountRepository_Factory implements Factory<AccountRepository> {
  private final Provider<AccountApi> accountApiProvider;

  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  public AccountRepository_Factory(Provider<AccountApi> accountApiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountApiProvider = accountApiProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public AccountRepository get() {
    // Only hasNetworkProvider is resolved here; no AccountApi is built when the repository is, and
    // any AccountApi lookup is left to AccountRepository through the provider it receives.
    return newInstance(accountApiProvider, hasNetworkProvider.get());
  }

  public static AccountRepository_Factory create(Provider<AccountApi> accountApiProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new AccountRepository_Factory(accountApiProvider, hasNetworkProvider);
  }

  public static AccountRepository newInstance(Provider<AccountApi> accountApiProvider,
      CheckHasNetworkUseCase hasNetwork) {
    // No null check is applied, since a constructor call cannot return null.
    return new AccountRepository(accountApiProvider, hasNetwork);
  }
}
