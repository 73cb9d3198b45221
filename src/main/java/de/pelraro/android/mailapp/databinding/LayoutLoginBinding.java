/*
 * Exposes the login form's five views and a slot for a LoginViewModel. Setting a model through
 * setVm is what drives the views: the subclass reads and watches the model's observables and
 * writes typed text back. Until setVm is called, the text watchers and the register click have
 * nothing to act on.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.login.LoginViewModel;

/**
 * Binding for R.layout.layout_login. The two text fields are bound both ways to vm.loginText and
 * vm.passwordText; the register button shows with vm.registrationButtonVisible.
 */
public abstract class LayoutLoginBinding extends ViewDataBinding {
  /**
   * Once a model is set, btnLogin's enabled state follows the model's login-enabled flag, and
   * btnRegisterStart's visibility and click go to the model.
   */
  @NonNull
  public final Button btnLogin;
  @NonNull
  public final Button btnRegisterStart;
  @NonNull
  public final EditText edtLoginEmail;
  @NonNull
  public final EditText edtLoginPwd;
  @NonNull
  public final LinearLayout loginForm;

  /**
   * Stays null until setVm; the listeners check it and do nothing while it is null.
   */
  @Nullable
  protected LoginViewModel mVm;

  protected LayoutLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, Button btnRegisterStart, EditText edtLoginEmail, EditText edtLoginPwd,
      LinearLayout loginForm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.btnRegisterStart = btnRegisterStart;
    this.edtLoginEmail = edtLoginEmail;
    this.edtLoginPwd = edtLoginPwd;
    this.loginForm = loginForm;
  }

  /**
   * The subclass stores the model, marks it dirty and schedules a rebind.
   */
  public abstract void setVm(@Nullable LoginViewModel vm);

  @Nullable
  public LoginViewModel getVm() {
    // Returns the model last stored, or null before any setVm.
    return mVm;
  }

  @NonNull
  public static LayoutLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<LayoutLoginBinding>inflateInternal(inflater, R.layout.layout_login, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutLoginBinding bind(@NonNull View view) {
    // The view must be the root of a layout_login layout.
    return (LayoutLoginBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_login);
  }
}
