/*
 * Holds the views of one account row as typed fields, so callers reach the checkbox, the delete,
 * logout and move icons and the name without findViewById. inflate creates the layout and its
 * binding in one step through DataBindingUtil's default component; bind attaches a binding to a
 * view inflated some other way.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.account_list_item: one row of the account list.
 */
public abstract class AccountListItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox accountItemCheckbox;
  @NonNull
  public final ImageView accountItemDelete;
  @NonNull
  public final ImageView accountItemLogout;
  @NonNull
  public final ImageView accountItemMove;
  @NonNull
  public final TextView accountItemName;

  /**
   * The views arrive in the order checkbox, delete, logout, move, name; _localFieldCount goes to
   * ViewDataBinding unchanged.
   */
  protected AccountListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox accountItemCheckbox, ImageView accountItemDelete, ImageView accountItemLogout, ImageView accountItemMove, TextView accountItemName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountItemCheckbox = accountItemCheckbox;
    this.accountItemDelete = accountItemDelete;
    this.accountItemLogout = accountItemLogout;
    this.accountItemMove = accountItemMove;
    this.accountItemName = accountItemName;
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<AccountListItemBinding>inflateInternal(inflater, R.layout.account_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout parameters are not applied, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  public static AccountListItemBinding bind(@NonNull View view) {
    // The view must be the root of an account_list_item layout for the cast to hold.
    return (AccountListItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.account_list_item);
  }
}
