/*
 * Holds the views of the consent screen as final fields and creates the binding through the data
 * binding library. Ten views are exposed: three Button fields, three plain TextView fields used as
 * link-style actions, and four AppCompatTextView info texts. inflate builds
 * R.layout.fragment_consent with the default component, and bind wraps a view already inflated
 * from it. The concrete subclass finds the views by id and passes them to the constructor in
 * parameter order.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_consent: the ad-consent wall: info texts with links, consent, premium and login buttons, legal links.
 */
public abstract class FragmentConsentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBuyPremium;
  @NonNull
  public final TextView btnCancelContract;
  @NonNull
  public final Button btnConsent;
  @NonNull
  public final TextView btnImpress;
  @NonNull
  public final Button btnLogin;
  @NonNull
  public final TextView btnPrivacy;
  @NonNull
  public final AppCompatTextView tvConsent2;
  @NonNull
  public final AppCompatTextView tvInfoFreemail;
  @NonNull
  public final AppCompatTextView tvInfoFreemail2;
  @NonNull
  public final AppCompatTextView tvPrivacy2;

  /**
   * Ten views arrive in a fixed order, buttons first and info texts last. Each is stored under the
   * field of the same name, so swapping two arguments of the same type would silently bind the
   * wrong view.
   */
  protected FragmentConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBuyPremium, TextView btnCancelContract, Button btnConsent, TextView btnImpress, Button btnLogin, TextView btnPrivacy, AppCompatTextView tvConsent2, AppCompatTextView tvInfoFreemail, AppCompatTextView tvInfoFreemail2, AppCompatTextView tvPrivacy2) {
    // The local field count comes from the subclass and is 0 for this layout, since nothing is
    // observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBuyPremium = btnBuyPremium;
    this.btnCancelContract = btnCancelContract;
    this.btnConsent = btnConsent;
    this.btnImpress = btnImpress;
    this.btnLogin = btnLogin;
    this.btnPrivacy = btnPrivacy;
    this.tvConsent2 = tvConsent2;
    this.tvInfoFreemail = tvInfoFreemail;
    this.tvInfoFreemail2 = tvInfoFreemail2;
    this.tvPrivacy2 = tvPrivacy2;
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentConsentBinding>inflateInternal(inflater, R.layout.fragment_consent, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is inflated without a parent and left unattached, so the caller places it.
    return inflate(inflater, null, false);
  }

  public static FragmentConsentBinding bind(@NonNull View view) {
    // The cast is valid only for a view inflated from R.layout.fragment_consent.
    return (FragmentConsentBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_consent);
  }
}
