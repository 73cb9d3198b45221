/*
 * Holds the login fragment's root FrameLayout and the bindings of its two included layouts, the
 * login form and the onboarding pages. The constructor registers each included binding as a child
 * of this one. inflate and bind create or wrap R.layout.fragment_login with the library's default
 * component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_login: the login form and the onboarding pages, each an included
 * layout with its own binding.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final LayoutLoginBinding layoutLogin;
  @NonNull
  public final LayoutOnboardingBinding layoutOnboarding;
  @NonNull
  public final FrameLayout loginRoot;

  /**
   * The two child bindings must already be built when passed in, because both are registered right
   * away.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutLoginBinding layoutLogin, LayoutOnboardingBinding layoutOnboarding, FrameLayout loginRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutLogin = layoutLogin;
    // setContainedBinding makes this binding the parent, so a rebind requested by the included
    // binding goes through this one.
    setContainedBinding(this.layoutLogin);
    this.layoutOnboarding = layoutOnboarding;
    setContainedBinding(this.layoutOnboarding);
    // loginRoot is the layout's root view itself.
    this.loginRoot = loginRoot;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // No single-argument inflate overload exists for this layout.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentLoginBinding bind(@NonNull View view) {
    return (FragmentLoginBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_login);
  }
}
