/*
 * Exposes the single WebView of the top-up page as a final field. inflate and bind create or wrap
 * R.layout.fragment_credit through the data binding library with its default component. The
 * concrete subclass locates the WebView and passes it in.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_credit: the balance top-up page.
 */
public abstract class FragmentCreditBinding extends ViewDataBinding {
  @NonNull
  public final WebView topup;

  protected FragmentCreditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView topup) {
    // The local field count is 0 for this layout, because nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.topup = topup;
  }

  @NonNull
  public static FragmentCreditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentCreditBinding>inflateInternal(inflater, R.layout.fragment_credit, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCreditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, so the caller must attach the view.
    return inflate(inflater, null, false);
  }

  public static FragmentCreditBinding bind(@NonNull View view) {
    // The cast holds only for views inflated from R.layout.fragment_credit.
    return (FragmentCreditBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_credit);
  }
}
