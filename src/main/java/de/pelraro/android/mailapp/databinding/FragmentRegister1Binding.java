/*
 * Gives typed access to fragment_register1, the first registration step's layout. Seventeen final
 * view fields cover the rbRegisterHerr and rbRegisterFrau radio buttons; the edtRegisterVorname,
 * edtRegisterNachname and edtRegisterEmail inputs; btnCheckEmail with atMail and mailAvailable;
 * the suggestions container; cbRegisterAgb with btnAgb and txtAgb; and btnRegisterStart. The
 * static inflate and bind methods create or attach a binding for that layout. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated overloads, which
 * call ViewDataBinding.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public abstract class FragmentRegister1Binding extends ViewDataBinding {
  @NonNull
  public final TextView atMail;
  /**
   * In this layout borderFragment is the root view itself (slot 0 in
   * FragmentRegister1BindingImpl), not a child mapped by id.
   */
  @NonNull
  public final LinearLayout borderFragment;
  @NonNull
  public final LinearLayout borderMail;
  @NonNull
  public final LinearLayout btnAgb;
  @NonNull
  public final Button btnCheckEmail;
  @NonNull
  public final Button btnRegisterStart;
  @NonNull
  public final CheckBox cbRegisterAgb;
  @NonNull
  public final EditText edtRegisterEmail;
  @NonNull
  public final EditText edtRegisterNachname;
  @NonNull
  public final EditText edtRegisterVorname;
  /**
   * Declared as a plain View, so callers get only the base View methods on it.
   */
  @NonNull
  public final View emptyFocusView;
  @NonNull
  public final TextView mailAvailable;
  @NonNull
  public final RadioButton rbRegisterFrau;
  @NonNull
  public final RadioButton rbRegisterHerr;
  @NonNull
  public final ScrollView scrollView;
  @NonNull
  public final LinearLayout suggestions;
  @NonNull
  public final TextView txtAgb;

  /**
   * Parameters follow the fields in alphabetical order, not their slot order in the layout. A
   * subclass must pass each view in its matching position. Neighbouring parameters share types
   * (three EditTexts, two RadioButtons, two Buttons), so a swap would still compile and silently
   * wire the wrong view.
   */
  protected FragmentRegister1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView atMail, LinearLayout borderFragment, LinearLayout borderMail,
      LinearLayout btnAgb, Button btnCheckEmail, Button btnRegisterStart, CheckBox cbRegisterAgb,
      EditText edtRegisterEmail, EditText edtRegisterNachname, EditText edtRegisterVorname,
      View emptyFocusView, TextView mailAvailable, RadioButton rbRegisterFrau,
      RadioButton rbRegisterHerr, ScrollView scrollView, LinearLayout suggestions,
      TextView txtAgb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.atMail = atMail;
    this.borderFragment = borderFragment;
    this.borderMail = borderMail;
    this.btnAgb = btnAgb;
    this.btnCheckEmail = btnCheckEmail;
    this.btnRegisterStart = btnRegisterStart;
    this.cbRegisterAgb = cbRegisterAgb;
    this.edtRegisterEmail = edtRegisterEmail;
    this.edtRegisterNachname = edtRegisterNachname;
    this.edtRegisterVorname = edtRegisterVorname;
    this.emptyFocusView = emptyFocusView;
    this.mailAvailable = mailAvailable;
    this.rbRegisterFrau = rbRegisterFrau;
    this.rbRegisterHerr = rbRegisterHerr;
    this.scrollView = scrollView;
    this.suggestions = suggestions;
    this.txtAgb = txtAgb;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. If root is null, nothing is
   * attached.
   */
  @NonNull
  public static FragmentRegister1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister1Binding>inflateInternal(inflater, R.layout.fragment_register1, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add the returned root view
   * to a container itself.
   */
  @NonNull
  public static FragmentRegister1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegister1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRegister1Binding>inflateInternal(inflater, R.layout.fragment_register1, null, false, component);
  }

  /**
   * Attaches to a view already inflated from fragment_register1 instead of inflating a new one.
   */
  public static FragmentRegister1Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegister1Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from R.layout.fragment_register1.
    return (FragmentRegister1Binding)bind(component, view, R.layout.fragment_register1);
  }
}
