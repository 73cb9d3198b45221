/*
 * Builds GetMailIconUseCase for Dagger from two repositories, a GetContactIconUseCase and a
 * CheckHasNetworkUseCase, each taken from its own provider. Unlike the other use case factories
 * here, one dependency is itself a use case, so a get call also causes a GetContactIconUseCase to
 * be obtained from its provider. Every get resolves all four providers in declaration order and
 * passes the results to newInstance. create only stores the providers.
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
public final class GetMailIconUseCase_Factory implements Factory<GetMailIconUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<AddressbookRepository> addressbookRepositoryProvider;

  // A use case nested inside another use case. Resolving it pulls in that use case's own
  // repository dependencies through the graph, so constructing GetMailIconUseCase can build a
  // whole chain of objects.
  private final Provider<GetContactIconUseCase> getContactIconUseCaseProvider;

  // The parameter is named hasNetwork and holds the same CheckHasNetworkUseCase type that
  // MainViewModel_Factory stores under a different name. Only the type and the argument position
  // matter to the constructor.
  private final Provider<CheckHasNetworkUseCase> hasNetworkProvider;

  public GetMailIconUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider,
      Provider<GetContactIconUseCase> getContactIconUseCaseProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.addressbookRepositoryProvider = addressbookRepositoryProvider;
    this.getContactIconUseCaseProvider = getContactIconUseCaseProvider;
    this.hasNetworkProvider = hasNetworkProvider;
  }

  @Override
  public GetMailIconUseCase get() {
    // The four providers are asked left to right. If any one throws, the ones before it have
    // already been resolved, no use case is returned, and the exception propagates to the caller.
    return newInstance(accountRepositoryProvider.get(), addressbookRepositoryProvider.get(), getContactIconUseCaseProvider.get(), hasNetworkProvider.get());
  }

  public static GetMailIconUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<AddressbookRepository> addressbookRepositoryProvider,
      Provider<GetContactIconUseCase> getContactIconUseCaseProvider,
      Provider<CheckHasNetworkUseCase> hasNetworkProvider) {
    return new GetMailIconUseCase_Factory(accountRepositoryProvider, addressbookRepositoryProvider, getContactIconUseCaseProvider, hasNetworkProvider);
  }

  // Arguments go in the order account repository, address book repository, contact icon use case,
  // network check. All four types differ, so misordering them fails to compile.
  public static GetMailIconUseCase newInstance(AccountRepository accountRepository,
      AddressbookRepository addressbookRepository, GetContactIconUseCase getContactIconUseCase,
      CheckHasNetworkUseCase hasNetwork) {
    return new GetMailIconUseCase(accountRepository, addressbookRepository, getContactIconUseCase, hasNetwork);
  }
}
