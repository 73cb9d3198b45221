/*
 * Supplies EditContactUseCase to Dagger from an AccountRepository and an AddressbookRepository.
 * get pulls one value from each provider on every call and passes them to newInstance, the single
 * constructor call shared with callers holding ready dependencies. create stores providers only.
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
public final class EditContactUseCase_Factory implements Factory<EditContactUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  // Declared against the AddressbookRepository type, so the concrete repository is chosen by
  // whatever binding the graph supplies for it, not by this factory.
  private final Provider<AddressbookRepository> addressbookRepositoryProvider;

  public EditContactUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookRepositoryProvider = addressbookRepositoryProvider;
  }

  @Override
  public EditContactUseCase get() {
    // No instance is kept between calls, so each get yields a new use case. If either provider
    // throws, no use case is created and the exception propagates.
    return newInstance(accountRepositoryProvider.get(), addressbookRepositoryProvider.get());
  }

  public static EditContactUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider) {
    return new EditContactUseCase_Factory(accountRepositoryProvider, addressbookRepositoryProvider);
  }

  // The arguments map by position to the EditContactUseCase constructor. Because the two types
  // differ, a swap fails to compile.
  public static EditContactUseCase newInstance(AccountRepository accountRepository,
      AddressbookRepository addressbookRepository) {
    return new EditContactUseCase(accountRepository, addressbookRepository);
  }
}
