/*
 * Holds typed references to the nine views of the SMS/MMS composition layout, together with the
 * NewSmsViewModel set as vm. The views include the recipient bubble field, the sender spinner, and
 * the text box with its character count, price and availability lines. The Impl subclass sets the
 * view fields once in its constructor and implements setVm, which schedules the pass that fills
 * the recipient field. Instances come from inflate or bind through the default data binding
 * component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.compose.BubbleTextView;
import de.pelraro.android.mailapp.compose.NewSmsViewModel;

/**
 * Binding for R.layout.fragment_new_sms_mms. The recipient field is bound to vm.receivers: its
 * bubbles are the view model's list.
 */
public abstract class FragmentNewSmsMmsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout creditsReloadLayout;
  @NonNull
  public final BubbleTextView newSmsMmsReceivers;
  @NonNull
  public final Spinner newSmsMmsSender;
  @NonNull
  public final EditText newSmsMmsText;
  @NonNull
  public final ScrollView scrollView;
  @NonNull
  public final TextView smsAvailable;
  @NonNull
  public final TextView smsNumCharsPages;
  @NonNull
  public final TextView smsPrice;
  @NonNull
  public final LinearLayout smsScrolltextAreaLayout;

  /**
   * Set only through setVm and null until then. While it is null, a binding pass leaves the
   * recipient field untouched.
   */
  @Nullable
  protected NewSmsViewModel mVm;

  /**
   * Parameter order matches the field order; the Impl maps its slot numbers onto it.
   */
  protected FragmentNewSmsMmsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout creditsReloadLayout, BubbleTextView newSmsMmsReceivers, Spinner newSmsMmsSender,
      EditText newSmsMmsText, ScrollView scrollView, TextView smsAvailable,
      TextView smsNumCharsPages, TextView smsPrice, LinearLayout smsScrolltextAreaLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.creditsReloadLayout = creditsReloadLayout;
    this.newSmsMmsReceivers = newSmsMmsReceivers;
    this.newSmsMmsSender = newSmsMmsSender;
    this.newSmsMmsText = newSmsMmsText;
    this.scrollView = scrollView;
    this.smsAvailable = smsAvailable;
    this.smsNumCharsPages = smsNumCharsPages;
    this.smsPrice = smsPrice;
    this.smsScrolltextAreaLayout = smsScrolltextAreaLayout;
  }

  /**
   * The subclass stores the model, flags it as dirty, notifies listeners of BR.vm and schedules a
   * pass.
   */
  public abstract void setVm(@Nullable NewSmsViewModel vm);

  @Nullable
  public NewSmsViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentNewSmsMmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_new_sms_mms and returns its binding. With attachToRoot false, the view is
    // not added to root.
    return ViewDataBinding.<FragmentNewSmsMmsBinding>inflateInternal(inflater, R.layout.fragment_new_sms_mms, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentNewSmsMmsBinding bind(@NonNull View view) {
    // The view must be the root of a tree inflated from fragment_new_sms_mms, or no binding of
    // this type can be returned.
    return (FragmentNewSmsMmsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_new_sms_mms);
  }
}
