/*
 * Holds the account-list fragment's two views, a RecyclerView and an add button, and builds the
 * binding through the data binding library. inflate creates R.layout.fragment_account with the
 * default component, while bind attaches to a view already inflated from that layout. The concrete
 * subclass supplies the views.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.fragment_account: the account list with its add button.
 */
public abstract class FragmentAccountBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView accountEditList;
  @NonNull
  public final Button addAccount;

  /**
   * The order of the parameters sets which view ends up in which field.
   */
  protected FragmentAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView accountEditList, Button addAccount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountEditList = accountEditList;
    this.addAccount = addAccount;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<FragmentAccountBinding>inflateInternal(inflater, R.layout.fragment_account, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates detached, with no parent, leaving it to the caller to attach the
    // view.
    return inflate(inflater, null, false);
  }

  public static FragmentAccountBinding bind(@NonNull View view) {
    // The cast holds only for a view inflated from R.layout.fragment_account.
    return (FragmentAccountBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_account);
  }
}
