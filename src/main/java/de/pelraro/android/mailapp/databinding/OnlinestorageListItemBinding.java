/*
 * Base binding type for one row of the online storage list. Seven final view fields, filled once
 * by the subclass constructor, give callers direct access to the row's swipe container, its action
 * texts, checkbox, icon, name and details. The static inflate and bind methods create the concrete
 * binding, either from the layout or from a view already inflated from it.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.daimajia.swipe.SwipeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/** Binding for R.layout.onlinestorage_list_item: a file row of the online storage list, swiped left to reveal move and delete. */
public abstract class OnlinestorageListItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView delete;
  @NonNull
  public final TextView move;
  @NonNull
  public final CheckBox storageItemCheckbox;
  @NonNull
  public final TextView storageItemFiledetails;
  @NonNull
  public final TextView storageItemFilename;
  @NonNull
  public final ImageView storageItemIcon;
  @NonNull
  public final SwipeLayout swipeItems;

  /**
   * The arguments arrive in alphabetical field order, not layout order, so the subclass must
   * reorder its slots to match.
   */
  protected OnlinestorageListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView delete, TextView move, CheckBox storageItemCheckbox, TextView storageItemFiledetails, TextView storageItemFilename, ImageView storageItemIcon, SwipeLayout swipeItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.delete = delete;
    this.move = move;
    this.storageItemCheckbox = storageItemCheckbox;
    this.storageItemFiledetails = storageItemFiledetails;
    this.storageItemFilename = storageItemFilename;
    this.storageItemIcon = storageItemIcon;
    this.swipeItems = swipeItems;
  }

  @NonNull
  public static OnlinestorageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates through the default binding component; attachToRoot has the usual LayoutInflater
    // meaning.
    return ViewDataBinding.<OnlinestorageListItemBinding>inflateInternal(inflater, R.layout.onlinestorage_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OnlinestorageListItemBinding bind(@NonNull View view) {
    // The cast holds only when the view was inflated from onlinestorage_list_item, whose layout id
    // is passed to the lookup.
    return (OnlinestorageListItemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.onlinestorage_list_item);
  }
}
