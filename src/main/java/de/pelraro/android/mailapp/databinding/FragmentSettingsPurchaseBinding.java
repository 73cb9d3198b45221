/*
 * Holds the purchase page's two views, a cancel label and a WebView, which callers reach through
 * these final fields. The inflate and bind methods select fragment_settings_purchase and the
 * default component, and the subclass supplies the view references.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_settings_purchase: the premium purchase page.
 */
public abstract class FragmentSettingsPurchaseBinding extends ViewDataBinding {
  /**
   * cancel is a TextView rather than a Button; it reacts to taps only through a listener the
   * caller sets.
   */
  @NonNull
  public final TextView cancel;
  /**
   * The WebView arrives as found in the layout; this binding applies no settings to it.
   */
  @NonNull
  public final WebView webView;

  protected FragmentSettingsPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.webView = webView;
  }

  @NonNull
  public static FragmentSettingsPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false leaves adding the view to the caller.
    return ViewDataBinding.<FragmentSettingsPurchaseBinding>inflateInternal(inflater, R.layout.fragment_settings_purchase, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSettingsPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSettingsPurchaseBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_settings_purchase layout.
    return (FragmentSettingsPurchaseBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_settings_purchase);
  }
}
