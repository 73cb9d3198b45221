/*
 * Assembles ContactsViewModel from six use cases, each drawn from its own provider. get resolves
 * all six on every call and passes them by position to newInstance, which is the one place the
 * view model constructor is invoked. create only stores the providers, so no use case is built
 * until get runs. The account-update use case is the same type MainViewModel_Factory receives, so
 * both view models depend on it.
 */
package de.pelraro.android.mailapp.addressbook;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.addressbook.usecase.DeleteContactUseCase;
import de.pelraro.android.mailapp.addressbook.usecase.EditContactUseCase;
import de.pelraro.android.mailapp.addressbook.usecase.GetContactIconUseCase;
import de.pelraro.android.mailapp.addressbook.usecase.GetMailIconUseCase;
import de.pelraro.android.mailapp.addressbook.usecase.ListAppAddressbookUseCase;
import de.pelraro.android.mailapp.login.usecase.UpdateAccountMeUseCase;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactsViewModel_Factory implements Factory<ContactsViewModel> {
  // Each provider field is final and set once in the constructor. A provider is consulted only
  // inside get and is never cached, so repeated get calls can yield different use case instances
  // unless the binding is scoped.
  private final Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider;

  private final Provider<ListAppAddressbookUseCase> listAppAddressbookUseCaseProvider;

  private final Provider<GetMailIconUseCase> getMailIconUseCaseProvider;

  private final Provider<GetContactIconUseCase> getContactIconUseCaseProvider;

  private final Provider<DeleteContactUseCase> deleteContactUseCaseProvider;

  private final Provider<EditContactUseCase> editContactUseCaseProvider;

  // The parameter order here, in create and in newInstance must match the ContactsViewModel
  // constructor, because arguments are passed by position. All six types differ, so a misordered
  // argument fails to compile instead of silently wiring the wrong use case.
  public ContactsViewModel_Factory(Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider,
      Provider<ListAppAddressbookUseCase> listAppAddressbookUseCaseProvider,
      Provider<GetMailIconUseCase> getMailIconUseCaseProvider,
      Provider<GetContactIconUseCase> getContactIconUseCaseProvider,
      Provider<DeleteContactUseCase> deleteContactUseCaseProvider,
      Provider<EditContactUseCase> editContactUseCaseProvider) {
    this.updateAccountMeUseCaseProvider = updateAccountMeUseCaseProvider;
    this.listAppAddressbookUseCaseProvider = listAppAddressbookUseCaseProvider;
    this.getMailIconUseCaseProvider = getMailIconUseCaseProvider;
    this.getContactIconUseCaseProvider = getContactIconUseCaseProvider;
    this.deleteContactUseCaseProvider = deleteContactUseCaseProvider;
    this.editContactUseCaseProvider = editContactUseCaseProvider;
  }

  @Override
  public ContactsViewModel get() {
    // The providers are resolved left to right. If one of them throws, the ones before it have
    // already been asked, no view model is produced, and the exception propagates to the caller.
    return newInstance(updateAccountMeUseCaseProvider.get(), listAppAddressbookUseCaseProvider.get(), getMailIconUseCaseProvider.get(), getContactIconUseCaseProvider.get(), deleteContactUseCaseProvider.get(), editContactUseCaseProvider.get());
  }

  // Returns a new factory around the given providers and resolves none of them. Construction of
  // the use cases is deferred until get.
  public static ContactsViewModel_Factory create(
      Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider,
      Provider<ListAppAddressbookUseCase> listAppAddressbookUseCaseProvider,
      Provider<GetMailIconUseCase> getMailIconUseCaseProvider,
      Provider<GetContactIconUseCase> getContactIconUseCaseProvider,
      Provider<DeleteContactUseCase> deleteContactUseCaseProvider,
      Provider<EditContactUseCase> editContactUseCaseProvider) {
    return new ContactsViewModel_Factory(updateAccountMeUseCaseProvider, listAppAddressbookUseCaseProvider, getMailIconUseCaseProvider, getContactIconUseCaseProvider, deleteContactUseCaseProvider, editContactUseCaseProvider);
  }

  // This skips providers entirely, so a caller that already holds the six concrete use cases gets
  // exactly the construction that get performs.
  public static ContactsViewModel newInstance(UpdateAccountMeUseCase updateAccountMeUseCase,
      ListAppAddressbookUseCase listAppAddressbookUseCase, GetMailIconUseCase getMailIconUseCase,
      GetContactIconUseCase getContactIconUseCase, DeleteContactUseCase deleteContactUseCase,
      EditContactUseCase editContactUseCase) {
    return new ContactsViewModel(updateAccountMeUseCase, listAppAddressbookUseCase, getMailIconUseCase, getContactIconUseCase, deleteContactUseCase, editContactUseCase);
  }
}
