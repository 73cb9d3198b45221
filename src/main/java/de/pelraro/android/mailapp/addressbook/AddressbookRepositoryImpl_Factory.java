/*
 * Supplies AddressbookRepositoryImpl to Dagger, built from an AccountRepository and an
 * AddressbookApi that are each taken from a provider. get resolves both providers on each call and
 * builds through newInstance, the same path available to callers that already hold both
 * dependencies.
 */
package de.pelraro.android.mailapp.addressbook;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.api.AddressbookApi;
import de.pelraro.android.mailapp.login.AccountRepository;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AddressbookRepositoryImpl_Factory implements Factory<AddressbookRepositoryImpl> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AddressbookApi> addressbookApiProvider;

  public AddressbookRepositoryImpl_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookApi> addressbookApiProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookApiProvider = addressbookApiProvider;
  }

  @Override
  public AddressbookRepositoryImpl get() {
    // Each call returns a new repository object, because this factory keeps no instance between
    // calls. A single shared repository would depend on how the binding that uses this factory is
    // scoped.
    return newInstance(accountRepositoryProvider.get(), addressbookApiProvider.get());
  }

  public static AddressbookRepositoryImpl_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookApi> addressbookApiProvider) {
    return new AddressbookRepositoryImpl_Factory(accountRepositoryProvider, addressbookApiProvider);
  }

  // Arguments go to the constructor in the order account repository, then API. Because the two
  // types differ, swapping them fails to compile rather than wiring the wrong object.
  public static AddressbookRepositoryImpl newInstance(AccountRepository accountRepository,
      AddressbookApi addressbookApi) {
    return new AddressbookRepositoryImpl(accountRepository, addressbookApi);
  }
}
