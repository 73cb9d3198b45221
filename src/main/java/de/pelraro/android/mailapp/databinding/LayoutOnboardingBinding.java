/*
 * Exposes the onboarding screen's views: a frame root, a logo, a headline, a text, four page views
 * and two buttons. It declares no variables, so callers set any content, visibility or listener
 * directly on these fields. inflate and bind fix the layout to layout_onboarding with the default
 * component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/** Binding for R.layout.layout_onboarding: the pages shown on the first start. */
public abstract class LayoutOnboardingBinding extends ViewDataBinding {
  /**
   * onboading is the root FrameLayout itself, the view in slot 0 of the mapped array.
   */
  @NonNull
  public final FrameLayout onboading;
  /**
   * Cancel and continue are Buttons, and this binding wires no listeners to them.
   */
  @NonNull
  public final Button onboadingCancel;
  @NonNull
  public final Button onboadingContinue;
  @NonNull
  public final TextView onboadingHeadline;
  @NonNull
  public final ImageView onboadingLogo;
  /**
   * The four page fields are typed as plain View, so anything type-specific needs a cast.
   */
  @NonNull
  public final View onboadingPage1;
  @NonNull
  public final View onboadingPage2;
  @NonNull
  public final View onboadingPage3;
  @NonNull
  public final View onboadingPage4;
  @NonNull
  public final TextView onboadingText;

  /**
   * Every reference is stored as passed; the subclass provides them from its mapped array.
   */
  protected LayoutOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout onboading, Button onboadingCancel, Button onboadingContinue,
      TextView onboadingHeadline, ImageView onboadingLogo, View onboadingPage1, View onboadingPage2,
      View onboadingPage3, View onboadingPage4, TextView onboadingText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboading = onboading;
    this.onboadingCancel = onboadingCancel;
    this.onboadingContinue = onboadingContinue;
    this.onboadingHeadline = onboadingHeadline;
    this.onboadingLogo = onboadingLogo;
    this.onboadingPage1 = onboadingPage1;
    this.onboadingPage2 = onboadingPage2;
    this.onboadingPage3 = onboadingPage3;
    this.onboadingPage4 = onboadingPage4;
    this.onboadingText = onboadingText;
  }

  @NonNull
  public static LayoutOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false leaves the inflated view unattached, for the caller to add.
    return ViewDataBinding.<LayoutOnboardingBinding>inflateInternal(inflater, R.layout.layout_onboarding, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutOnboardingBinding bind(@NonNull View view) {
    // The view must be the root of a layout_onboarding layout.
    return (LayoutOnboardingBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_onboarding);
  }
}
