/*
 * Gives typed access to the registration activity layout. The static inflate and bind methods
 * create or attach a binding for R.layout.activity_registration, and registrationContainer exposes
 * its FrameLayout. The overloads without a component pass DataBindingUtil's default component to
 * the deprecated overloads, and those do the work through ViewDataBinding.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public abstract class ActivityRegistrationBinding extends ViewDataBinding {
  /**
   * Set once in the constructor, from the view mapped under R.id.registration_container.
   */
  @NonNull
  public final FrameLayout registrationContainer;

  protected ActivityRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout registrationContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.registrationContainer = registrationContainer;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. If root is null, nothing is
   * attached.
   */
  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRegistrationBinding>inflateInternal(inflater, R.layout.activity_registration, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must add the returned root view
   * to a container itself.
   */
  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRegistrationBinding>inflateInternal(inflater, R.layout.activity_registration, null, false, component);
  }

  /**
   * Attaches to a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivityRegistrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRegistrationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from R.layout.activity_registration.
    return (ActivityRegistrationBinding)bind(component, view, R.layout.activity_registration);
  }
}
