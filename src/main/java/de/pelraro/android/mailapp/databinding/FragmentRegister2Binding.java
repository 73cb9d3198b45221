/*
 * Gives typed access to fragment_register2, the second registration step's layout. Five final view
 * fields expose the edtRegisterPassword and edtRegisterPasswordWdh inputs, the
 * btnRegisterChoosePassword button, the scroll view and the borderFragment container. The static
 * inflate and bind methods create or attach a binding for that layout. The overloads without a
 * component pass DataBindingUtil's default component to the deprecated overloads, which call
 * ViewDataBinding.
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

public abstract class FragmentRegister2Binding extends ViewDataBinding {
  /**
   * Unlike in fragment_register1, borderFragment here is a child mapped by id, inside a separate
   * root LinearLayout.
   */
  @NonNull
  public final LinearLayout borderFragment;
  @NonNull
  public final Button btnRegisterChoosePassword;
  @NonNull
  public final EditText edtRegisterPassword;
  @NonNull
  public final EditText edtRegisterPasswordWdh;
  @NonNull
  public final ScrollView scrollView;

  /**
   * The two EditText parameters sit side by side, so swapping edtRegisterPassword and
   * edtRegisterPasswordWdh in a subclass would still compile but wire each field to the other
   * input.
   */
  protected FragmentRegister2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout borderFragment, Button btnRegisterChoosePassword,
      EditText edtRegisterPassword, EditText edtRegisterPasswordWdh, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.borderFragment = borderFragment;
    this.btnRegisterChoosePassword = btnRegisterChoosePassword;
    this.edtRegisterPassword = edtRegisterPassword;
    this.edtRegisterPasswordWdh = edtRegisterPasswordWdh;
    this.scrollView = scrollView;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. If root is null, nothing is
   * attached.
   */
  @NonNull
  public static FragmentRegister2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister2Binding>inflateInternal(inflater, R.layout.fragment_register2, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentRegister2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister2Binding>inflateInternal(inflater, R.layout.fragment_register2, null, false, component);
  }

  /**
   * Attaches to a view already inflated from fragment_register2 instead of inflating a new one.
   */
  public static FragmentRegister2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegister2Binding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRegister2Binding)bind(component, view, R.layout.fragment_register2);
  }
}
