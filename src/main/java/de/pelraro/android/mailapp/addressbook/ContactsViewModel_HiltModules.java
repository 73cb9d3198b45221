/*
 * Registers ContactsViewModel in Hilt's view model map under a lazy class key. BindsModule maps
 * the key to the injected ContactsViewModel as a ViewModel, and KeyModule maps the same key to
 * true. The private constructors prevent instantiation, leaving only the module declarations for
 * Dagger to read.
 */
package de.pelraro.android.mailapp.addressbook;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactsViewModel_HiltModules {
  private ContactsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ContactsViewModel.class)
    public abstract ViewModel binds(ContactsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true under the class key marks ContactsViewModel as a registered key without
     * building the view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ContactsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
