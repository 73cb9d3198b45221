/*
 * Gives typed access to the views of the fragment_register4 layout: a border container, a scroll
 * view, four code entry fields, and the finish and resend buttons. The static inflate and bind
 * factories pass the layout id to ViewDataBinding, which creates the concrete binding subclass and
 * fills these fields. Each overload without a component argument passes DataBindingUtil's default
 * component to its deprecated counterpart, so both paths end in the same two library calls.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

@SuppressWarnings("unused")
public abstract class FragmentRegister4Binding extends ViewDataBinding {
  @NonNull
  public final LinearLayout borderFragment;

  @NonNull
  public final Button buttonRegisterFinish;

  @NonNull
  public final Button buttonRegisterResendSms;

  @NonNull
  public final EditText edtRegisterCode1;

  @NonNull
  public final EditText edtRegisterCode2;

  @NonNull
  public final EditText edtRegisterCode3;

  @NonNull
  public final EditText edtRegisterCode4;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Receives views the subclass has already looked up, so every public field is final and set once
   * here; _localFieldCount is the number of observable fields the binding tracks.
   */
  protected FragmentRegister4Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout borderFragment, Button buttonRegisterFinish, Button buttonRegisterResendSms,
      EditText edtRegisterCode1, EditText edtRegisterCode2, EditText edtRegisterCode3,
      EditText edtRegisterCode4, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderFragment = borderFragment;
    this.buttonRegisterFinish = buttonRegisterFinish;
    this.buttonRegisterResendSms = buttonRegisterResendSms;
    this.edtRegisterCode1 = edtRegisterCode1;
    this.edtRegisterCode2 = edtRegisterCode2;
    this.edtRegisterCode3 = edtRegisterCode3;
    this.edtRegisterCode4 = edtRegisterCode4;
    this.scrollView = scrollView;
  }

  @NonNull
  public static FragmentRegister4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, which keeps callers from choosing one themselves.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_register4 into root and returns the binding
    // created for it; with attachToRoot true the view is also added to root, with false root only
    // supplies layout parameters.
    return ViewDataBinding.<FragmentRegister4Binding>inflateInternal(inflater, R.layout.fragment_register4, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegister4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated view is not attached and its root layout parameters are not
    // resolved against a container.
    return ViewDataBinding.<FragmentRegister4Binding>inflateInternal(inflater, R.layout.fragment_register4, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from this layout, instead of inflating a new one.
   */
  public static FragmentRegister4Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegister4Binding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind looks up the binding for the layout id and the result is cast to this
    // type.
    return (FragmentRegister4Binding)bind(component, view, R.layout.fragment_register4);
  }
}
