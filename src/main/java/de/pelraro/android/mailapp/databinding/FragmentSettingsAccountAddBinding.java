/*
 * Holds the cancel text view and the binding of the included login form for the add-account
 * layout. The constructor registers that inner binding with this one, and the Impl forwards
 * invalidation, pending checks and binding passes to it. Instances come from inflate or bind with
 * the default component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_settings_account_add: the cancel button and the login form, an
 * included layout with its own binding.
 */
public abstract class FragmentSettingsAccountAddBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;
  @NonNull
  public final LayoutLoginBinding layoutLogin;

  protected FragmentSettingsAccountAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel, LayoutLoginBinding layoutLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.layoutLogin = layoutLogin;
    // Registers layoutLogin as contained in this binding, which the Impl then drives through
    // invalidation and binding passes.
    setContainedBinding(this.layoutLogin);
  }

  @NonNull
  public static FragmentSettingsAccountAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_settings_account_add; with attachToRoot false, the view is not added to
    // root.
    return ViewDataBinding.<FragmentSettingsAccountAddBinding>inflateInternal(inflater, R.layout.fragment_settings_account_add, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentSettingsAccountAddBinding bind(@NonNull View view) {
    // The view must be the root of a tree inflated from this layout.
    return (FragmentSettingsAccountAddBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_settings_account_add);
  }
}
