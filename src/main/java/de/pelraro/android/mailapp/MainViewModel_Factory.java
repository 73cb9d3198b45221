/*
 * Builds MainViewModel objects for Dagger by pulling one value from each of three providers and
 * passing them to the view model's constructor. get resolves the providers on every call and hands
 * the results to newInstance, so the provider path and direct construction from ready dependencies
 * build the view model the same way. create only wraps the providers and resolves none of them.
 */
package de.pelraro.android.mailapp;

import dagger.internal.Factory;

import de.pelraro.android.mailapp.app.usecase.CheckAppVersionUseCase;
import de.pelraro.android.mailapp.app.usecase.CheckHasNetworkUseCase;
import de.pelraro.android.mailapp.login.usecase.UpdateAccountMeUseCase;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<CheckAppVersionUseCase> checkAppVersionUseCaseProvider;

  // This field and its parameters are named isNetworkAvailable but hold a CheckHasNetworkUseCase
  // provider. Arguments are matched to the MainViewModel constructor by position, not by name.
  private final Provider<CheckHasNetworkUseCase> isNetworkAvailableUseCaseProvider;

  private final Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider;

  // The three providers are stored unresolved, so building the factory constructs no use case. All
  // construction waits until get is called.
  public MainViewModel_Factory(Provider<CheckAppVersionUseCase> checkAppVersionUseCaseProvider,
      Provider<CheckHasNetworkUseCase> isNetworkAvailableUseCaseProvider,
      Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider) {
    this.checkAppVersionUseCaseProvider = checkAppVersionUseCaseProvider;
    this.isNetworkAvailableUseCaseProvider = isNetworkAvailableUseCaseProvider;
    this.updateAccountMeUseCaseProvider = updateAccountMeUseCaseProvider;
  }

  @Override
  public MainViewModel get() {
    // The providers are asked in declaration order on every call, and the factory caches nothing.
    // Whether two view models share a use case instance depends on how each provider is scoped. If
    // any provider throws, no view model is created and the exception reaches the caller of get.
    return newInstance(checkAppVersionUseCaseProvider.get(), isNetworkAvailableUseCaseProvider.get(), updateAccountMeUseCaseProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<CheckAppVersionUseCase> checkAppVersionUseCaseProvider,
      Provider<CheckHasNetworkUseCase> isNetworkAvailableUseCaseProvider,
      Provider<UpdateAccountMeUseCase> updateAccountMeUseCaseProvider) {
    return new MainViewModel_Factory(checkAppVersionUseCaseProvider, isNetworkAvailableUseCaseProvider, updateAccountMeUseCaseProvider);
  }

  // This builds the view model without going through any provider. It is the single constructor
  // call that get also uses.
  public static MainViewModel newInstance(CheckAppVersionUseCase checkAppVersionUseCase,
      CheckHasNetworkUseCase isNetworkAvailableUseCase,
      UpdateAccountMeUseCase updateAccountMeUseCase) {
    return new MainViewModel(checkAppVersionUseCase, isNetworkAvailableUseCase, updateAccountMeUseCase);
  }
}
