/*
 * Concrete binding for the account header. mapBindings collects the root and two id-tagged views
 * into a three-slot array, and the constructor passes them to the base class. The dirty flag only
 * records whether the pending rebind has run, since the layout binds no variables.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class NavigationAccountListBindingImpl extends NavigationAccountListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root (parent_layout).
    sViewsWithIds.put(R.id.account_list, 1);
    sViewsWithIds.put(R.id.account_arrow, 2);
  }

  private long mDirtyFlags = -1L;

  public NavigationAccountListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root in 0, account_list in 1, account_arrow in 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private NavigationAccountListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor wants arrow, list and root in that order, hence slots 2, 1, 0.
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[0]
    );
    // Clears the marker tag the inflated root carried; setRootTag then stores this binding on the
    // root so a later bind call finds it.
    this.parentLayout.setTag(null);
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
