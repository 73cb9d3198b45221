/*
 * Holds typed references to the billing screen's six views, three buttons and three text views, so
 * the screen needs no findViewById. inflate creates layout and binding together through
 * DataBindingUtil's default component, and bind wraps a view that was inflated elsewhere.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.activity_billing: the old premium purchase screen: three products with their buy buttons.
 */
public abstract class ActivityBillingBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBilling1;
  @NonNull
  public final Button btnBilling2;
  @NonNull
  public final Button btnBilling3;
  @NonNull
  public final TextView tvFiveMails;
  @NonNull
  public final TextView tvOneMail;
  @NonNull
  public final TextView tvTwoMails;

  /**
   * Buttons 1 to 3 come first, then the text views in the order tvFiveMails, tvOneMail,
   * tvTwoMails, not one, two, five; callers must keep that order.
   */
  protected ActivityBillingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBilling1, Button btnBilling2, Button btnBilling3, TextView tvFiveMails, TextView tvOneMail, TextView tvTwoMails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBilling1 = btnBilling1;
    this.btnBilling2 = btnBilling2;
    this.btnBilling3 = btnBilling3;
    this.tvFiveMails = tvFiveMails;
    this.tvOneMail = tvOneMail;
    this.tvTwoMails = tvTwoMails;
  }

  @NonNull
  public static ActivityBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<ActivityBillingBinding>inflateInternal(inflater, R.layout.activity_billing, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityBillingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is returned unattached, and its layout parameters are not applied.
    return inflate(inflater, null, false);
  }

  public static ActivityBillingBinding bind(@NonNull View view) {
    // The view must be the root of an activity_billing layout for the cast to hold.
    return (ActivityBillingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_billing);
  }
}
