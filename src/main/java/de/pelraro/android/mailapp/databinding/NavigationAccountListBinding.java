/*
 * Base binding type for the drawer's account header. It holds the arrow image, the account list
 * container and the root layout as final fields. Its static inflate and bind methods let the
 * data-binding library create the concrete subclass, either by inflating the layout or by
 * attaching to a view already inflated from it.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/** Binding for R.layout.navigation_account_list, the drawer's account header (no variables). */
public abstract class NavigationAccountListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView accountArrow;
  @NonNull
  public final LinearLayout accountList;
  @NonNull
  public final LinearLayout parentLayout;

  protected NavigationAccountListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView accountArrow, LinearLayout accountList, LinearLayout parentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountArrow = accountArrow;
    this.accountList = accountList;
    this.parentLayout = parentLayout;
  }

  @NonNull
  public static NavigationAccountListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component; attachToRoot has the usual LayoutInflater
    // meaning.
    return ViewDataBinding.<NavigationAccountListBinding>inflateInternal(inflater, R.layout.navigation_account_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static NavigationAccountListBinding bind(@NonNull View view) {
    // The cast holds only when the view was inflated from navigation_account_list.
    return (NavigationAccountListBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.navigation_account_list);
  }
}
