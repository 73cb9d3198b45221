/*
 * Supplies a StorageApi to the dependency graph by handing a Retrofit from the injected provider
 * to AppModule's provideStorageApi.
 */
package de.pelraro.android.mailapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.pelraro.android.mailapp.api.StorageApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideStorageApiFactory implements Factory<StorageApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideStorageApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StorageApi get() {
    // Resolves Retrofit on every call and keeps no StorageApi, so repeated calls repeat the
    // AppModule call.
    return provideStorageApi(retrofitProvider.get());
  }

  public static AppModule_ProvideStorageApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideStorageApiFactory(retrofitProvider);
  }

  public static StorageApi provideStorageApi(Retrofit retrofit) {
    // A null from AppModule is rejected here with an exception rather than injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStorageApi(retrofit));
  }
}
