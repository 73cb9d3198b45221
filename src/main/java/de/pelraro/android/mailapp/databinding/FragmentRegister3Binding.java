/*
 * Gives typed access to fragment_register3, the third registration step's layout. Five final view
 * fields expose the edtRegisterNumber input, the btnRegisterRequestSms and btnRegisterCodeDirect
 * buttons, the scroll view and the borderFragment container. The static inflate and bind methods
 * create or attach a binding for that layout. The overloads without a component pass
 * DataBindingUtil's default component to the deprecated overloads, which call ViewDataBinding.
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

public abstract class FragmentRegister3Binding extends ViewDataBinding {
  @NonNull
  public final LinearLayout borderFragment;
  /**
   * btnRegisterCodeDirect and btnRegisterRequestSms share a type, so only the constructor's
   * argument order decides which button each field receives.
   */
  @NonNull
  public final Button btnRegisterCodeDirect;
  @NonNull
  public final Button btnRegisterRequestSms;
  @NonNull
  public final EditText edtRegisterNumber;
  @NonNull
  public final ScrollView scrollView;

  /**
   * Parameters are in alphabetical field order. A subclass passing the two Buttons in the wrong
   * order would still compile and wire each field to the other button.
   */
  protected FragmentRegister3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout borderFragment, Button btnRegisterCodeDirect,
      Button btnRegisterRequestSms, EditText edtRegisterNumber, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderFragment = borderFragment;
    this.btnRegisterCodeDirect = btnRegisterCodeDirect;
    this.btnRegisterRequestSms = btnRegisterRequestSms;
    this.edtRegisterNumber = edtRegisterNumber;
    this.scrollView = scrollView;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. If root is null, nothing is
   * attached.
   */
  @NonNull
  public static FragmentRegister3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister3Binding>inflateInternal(inflater, R.layout.fragment_register3, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentRegister3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister3Binding>inflateInternal(inflater, R.layout.fragment_register3, null, false, component);
  }

  /**
   * Attaches to a view already inflated from fragment_register3 instead of inflating a new one.
   */
  public static FragmentRegister3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegister3Binding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRegister3Binding)bind(component, view, R.layout.fragment_register3);
  }
}
