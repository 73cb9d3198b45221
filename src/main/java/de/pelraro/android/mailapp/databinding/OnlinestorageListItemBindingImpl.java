/*
 * Concrete binding for a storage row. A static table gives six views their slots, mapBindings
 * fills a seven-slot array with them and the root, and the constructor reorders the slots into the
 * base class's field order. With no variables or observable fields, the dirty flag only tracks
 * whether the rebind requested at construction has run.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.daimajia.swipe.SwipeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class OnlinestorageListItemBindingImpl extends OnlinestorageListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slots follow the layout order; slot 0 is the root, the SwipeLayout.
    sViewsWithIds.put(R.id.move, 1);
    sViewsWithIds.put(R.id.delete, 2);
    sViewsWithIds.put(R.id.storage_item_checkbox, 3);
    sViewsWithIds.put(R.id.storage_item_icon, 4);
    sViewsWithIds.put(R.id.storage_item_filename, 5);
    sViewsWithIds.put(R.id.storage_item_filedetails, 6);
  }

  private long mDirtyFlags = -1L;

  public OnlinestorageListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private OnlinestorageListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Field order differs from slot order: delete is slot 2 but the first argument, move is slot 1
    // but the second, and root slot 0 becomes swipeItems.
    super(bindingComponent, root, 0
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (CheckBox) bindings[3]
        , (TextView) bindings[6]
        , (TextView) bindings[5]
        , (ImageView) bindings[4]
        , (SwipeLayout) bindings[0]
    );
    // Drops the root's binding-marker tag before setRootTag stores this binding on it.
    this.swipeItems.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
