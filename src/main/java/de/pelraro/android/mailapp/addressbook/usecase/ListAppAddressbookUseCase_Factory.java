/*
 * Supplies ListAppAddressbookUseCase to Dagger, built from an AccountRepository, an
 * AddressbookRepository and a CheckHasNetworkUseCase, each taken from a provider. get resolves all
 * three on every call and passes them to newInstance, which holds the single constructor call.
 * create wraps providers without resolving any, so nothing is built until get.
 */
package de.pelraro.android.mailapp.addressbook.usecase;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.addressbook.AddressbookRepository;
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.AccountRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ListAppAddressbookUseCase_Factory implements Factory<ListAppAddressbookUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  // Typed to the AddressbookRepository type, so the concrete repository comes from whatever the
  // graph binds for that type.
  private final Provider<AddressbookRepository> addressbookRepositoryProvider;

  // This is the same network-check use case type that GetMailIconUseCase_Factory and
  // MainViewModel_Factory receive. Whether they share one instance depends on the scope of its
  // binding.
  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  public ListAppAddressbookUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookRepositoryProvider = addressbookRepositoryProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public ListAppAddressbookUseCase get() {
    // Each call returns a new use case and re-resolves all three providers, because this factory
    // keeps nothing between calls. If any provider throws, no use case is produced.
    return newInstance(accountRepositoryProvider.get(), addressbookRepositoryProvider.get(), hasNetworkProvider.get());
  }

  public static ListAppAddressbookUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new ListAppAddressbookUseCase_Factory(accountRepositoryProvider, addressbookRepositoryProvider, hasNetworkProvider);
  }

  // Arguments map by position to the constructor. The three types differ, so a swap fails to
  // compile rather than passing the wrong dependency.
  public static ListAppAddressbookUseCase newInstance(AccountRepository accountRepository,
      AddressbookRepository addressbookRepository, CheckHasNetworkUseCase hasNetwork) {
    return new ListAppAddressbookUseCase(accountRepository, addressbookRepository, hasNetwork);
  }
}
