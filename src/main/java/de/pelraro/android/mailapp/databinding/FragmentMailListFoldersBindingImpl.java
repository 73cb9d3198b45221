/*
 * Binds the folder list layout. The constructor walks the view tree once to find the five views by
 * id, passes them to the abstract class, stores this binding on the root and schedules a first
 * pass. The layout declares no variables or expressions, so mDirtyFlags only records whether a
 * pass is pending. invalidateAll sets it, executeBindings clears it and hasPendingBindings reads
 * it, each under the binding's own lock.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentMailListFoldersBindingImpl extends FragmentMailListFoldersBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root is slot 0; the other views are found by their ids.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.background, 1);
    sViewsWithIds.put(R.id.folder_list, 2);
    sViewsWithIds.put(R.id.refresh_seperator, 3);
    sViewsWithIds.put(R.id.swipe_folder_list_refresh, 4);
    sViewsWithIds.put(R.id.tv_date, 5);
  }

  /**
   * Starts with every bit set; the constructor's invalidateAll call replaces this with 0x1.
   */
  private long mDirtyFlags = -1L;

  public FragmentMailListFoldersBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots are needed: the root at index 0 plus the five ids in the table above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentMailListFoldersBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ListView) bindings[2]
        , (android.view.View) bindings[3]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4]
        , (android.widget.TextView) bindings[5]
    );
    // Stores this binding on the root view, so a later bind on the same view finds it.
    setRootTag(root);
    // Marks a pass as pending and asks the library to run executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings; until it runs, hasPendingBindings keeps returning true.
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
    // No observable field is registered (field count 0), so no change can trigger a rebind through
    // here.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout has no variables, so every id is refused with false.
    return false;
  }

  @Override
  protected void executeBindings() {
    // No view is bound by an expression: the code sets the views itself.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
