/*
 * Creates GetContactIconUseCase for Dagger from an AccountRepository and an AddressbookRepository,
 * each resolved from a provider on every get call and passed to newInstance. The same use case
 * type is also a dependency of GetMailIconUseCase_Factory and ContactsViewModel_Factory. Each of
 * those factories asks its own provider for it.
 */
package de.pelraro.android.mailapp.addressbook.usecase;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.addressbook.AddressbookRepository;
import de.pelraro.android.mailapp.login.AccountRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetContactIconUseCase_Factory implements Factory<GetContactIconUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  // Typed to the AddressbookRepository type, so the concrete repository is chosen by the graph's
  // binding for that type.
  private final Provider<AddressbookRepository> addressbookRepositoryProvider;

  public GetContactIconUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookRepositoryProvider = addressbookRepositoryProvider;
  }

  @Override
  public GetContactIconUseCase get() {
    // A new use case is built on every call, and both providers are asked again. This factory
    // caches no instance, so any reuse comes from provider scoping.
    return newInstance(accountRepositoryProvider.get(), addressbookRepositoryProvider.get());
  }

  public static GetContactIconUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    return new GetContactIconUseCase_Factory(accountRepositoryProvider, addressbookRepositoryProvider);
  }

  // Direct construction with ready dependencies runs the same constructor call as get. The two
  // parameter types differ, so their order is enforced at compile time.
  public static GetContactIconUseCase newInstance(AccountRepository accountRepository,
      AddressbookRepository addressbookRepository) {
    return new GetContactIconUseCase(accountRepository, addressbookRepository);
  }
}
