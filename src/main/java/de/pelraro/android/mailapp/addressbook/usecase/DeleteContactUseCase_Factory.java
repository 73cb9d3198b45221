/*
 * Produces DeleteContactUseCase objects for Dagger from an AccountRepository and an
 * AddressbookRepository, each taken from a provider. get resolves both providers on every call and
 * delegates to newInstance. create wraps providers without resolving them, so nothing is built
 * until get.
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
public final class DeleteContactUseCase_Factory implements Factory<DeleteContactUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  // The provider is typed to the AddressbookRepository type, not AddressbookRepositoryImpl. The
  // object the use case receives is therefore whatever the graph binds for that type.
  private final Provider<AddressbookRepository> addressbookRepositoryProvider;

  public DeleteContactUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookRepositoryProvider = addressbookRepositoryProvider;
  }

  @Override
  public DeleteContactUseCase get() {
    // Each call builds a fresh use case and asks both providers again. Any sharing of repository
    // instances comes from how those providers are scoped, not from this factory.
    return newInstance(accountRepositoryProvider.get(), addressbookRepositoryProvider.get());
  }

  public static DeleteContactUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    return new DeleteContactUseCase_Factory(accountRepositoryProvider, addressbookRepositoryProvider);
  }

  // The account repository comes first and the address book repository second. Their types differ,
  // so the order is checked at compile time.
  public static DeleteContactUseCase newInstance(AccountRepository accountRepository,
      AddressbookRepository addressbookRepository) {
    return new DeleteContactUseCase(accountRepository, addressbookRepository);
  }
}
