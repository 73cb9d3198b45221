/*
 * Supplies a MailListApi to the dependency graph. get() takes a Retrofit from the injected
 * provider and passes it through the static provideMailListApi, which delegates to AppModule's
 * singleton module object.
 */
package de.pelraro.android.mailapp.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.pelraro.android.mailapp.api.MailListApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideMailListApiFactory implements Factory<MailListApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideMailListApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MailListApi get() {
    // No instance is kept here, so every call asks the Retrofit provider again and builds the API
    // anew through AppModule.
    return provideMailListApi(retrofitProvider.get());
  }

  public static AppModule_ProvideMailListApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideMailListApiFactory(retrofitProvider);
  }

  public static MailListApi provideMailListApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMailListApi(retrofit));
  }
}
