/*
 * Holds one reference per view of the settings screen, so callers reach the rows and value labels
 * without findViewById. The static inflate and bind methods pick the layout and the default
 * binding component. The concrete subclass fills the final fields once, in its constructor, from
 * the views it found. Nothing here reads or writes the views afterwards: callers attach click
 * listeners to the rows and write text into the value labels through these fields.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_settings: the settings hub: one row per setting, the values shown in the rows.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  /**
   * The btn fields are LinearLayout rows, not Button widgets, so a listener set on one covers the
   * whole row.
   */
  @NonNull
  public final LinearLayout btnAccount;
  @NonNull
  public final LinearLayout btnAccountInfo;
  @NonNull
  public final LinearLayout btnAppearance;
  @NonNull
  public final LinearLayout btnCrypto;
  @NonNull
  public final LinearLayout btnDebug;
  @NonNull
  public final LinearLayout btnFeedback;
  @NonNull
  public final LinearLayout btnInfo;
  @NonNull
  public final LinearLayout btnListAppearance;
  @NonNull
  public final LinearLayout btnMailDisplay;
  @NonNull
  public final LinearLayout btnMailPreview;
  @NonNull
  public final LinearLayout btnPinProtection;
  @NonNull
  public final LinearLayout btnPremium;
  @NonNull
  public final LinearLayout btnPrivacy;
  @NonNull
  public final LinearLayout btnPush;
  @NonNull
  public final LinearLayout btnSignature;
  /**
   * The three divider fields are plain Views with no behaviour of their own; each is a separate
   * field so code can reach it on its own.
   */
  @NonNull
  public final View debugDivider;
  /**
   * premium is a TextView and a different view from the btnPremium row.
   */
  @NonNull
  public final TextView premium;
  @NonNull
  public final View premiumDivider;
  @NonNull
  public final View privacyDivider;
  @NonNull
  public final TextView tvAccount;
  /**
   * These value labels get their text only through these references, because the binding's own
   * pass sets no text.
   */
  @NonNull
  public final TextView tvDesignValue;
  @NonNull
  public final TextView tvEmailMaxLinesValue;
  @NonNull
  public final TextView tvListAppearanceValue;

  /**
   * _localFieldCount tells the base class how many observable slots to reserve; the settings
   * subclass passes 0 because it watches no observables. Every view argument is stored as passed,
   * in declaration order.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnAccount, LinearLayout btnAccountInfo, LinearLayout btnAppearance, LinearLayout btnCrypto, LinearLayout btnDebug, LinearLayout btnFeedback, LinearLayout btnInfo, LinearLayout btnListAppearance, LinearLayout btnMailDisplay, LinearLayout btnMailPreview, LinearLayout btnPinProtection, LinearLayout btnPremium, LinearLayout btnPrivacy, LinearLayout btnPush, LinearLayout btnSignature, View debugDivider, TextView premium, View premiumDivider, View privacyDivider, TextView tvAccount, TextView tvDesignValue, TextView tvEmailMaxLinesValue, TextView tvListAppearanceValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccount = btnAccount;
    this.btnAccountInfo = btnAccountInfo;
    this.btnAppearance = btnAppearance;
    this.btnCrypto = btnCrypto;
    this.btnDebug = btnDebug;
    this.btnFeedback = btnFeedback;
    this.btnInfo = btnInfo;
    this.btnListAppearance = btnListAppearance;
    this.btnMailDisplay = btnMailDisplay;
    this.btnMailPreview = btnMailPreview;
    this.btnPinProtection = btnPinProtection;
    this.btnPremium = btnPremium;
    this.btnPrivacy = btnPrivacy;
    this.btnPush = btnPush;
    this.btnSignature = btnSignature;
    this.debugDivider = debugDivider;
    this.premium = premium;
    this.premiumDivider = premiumDivider;
    this.privacyDivider = privacyDivider;
    this.tvAccount = tvAccount;
    this.tvDesignValue = tvDesignValue;
    this.tvEmailMaxLinesValue = tvEmailMaxLinesValue;
    this.tvListAppearanceValue = tvListAppearanceValue;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_settings and returns the binding for its root; with attachToRoot false,
    // the parent only supplies layout parameters and the caller attaches the view.
    return ViewDataBinding.<FragmentSettingsBinding>inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container; use the three-argument
    // form when the view will go into a known parent.
    return inflate(inflater, null, false);
  }

  /**
   * Wraps a view already inflated from fragment_settings; the view must be that layout's root.
   */
  public static FragmentSettingsBinding bind(@NonNull View view) {
    return (FragmentSettingsBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_settings);
  }
}
