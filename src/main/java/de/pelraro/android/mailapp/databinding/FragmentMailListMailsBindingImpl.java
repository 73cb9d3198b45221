/*
 * Binds the mail list layout. The constructor finds nine views by id in a single walk of the tree,
 * hands them to the abstract class in its parameter order, stores this binding on the root and
 * schedules a first pass. No expression in the layout reads a variable, so a pass only resets
 * mDirtyFlags. The flag exists so hasPendingBindings can report a scheduled pass; every read and
 * write of it is synchronized on the binding.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentMailListMailsBindingImpl extends FragmentMailListMailsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root is slot 0; the other views are found by their ids.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.background, 1);
    sViewsWithIds.put(R.id.empty_trash_layout, 2);
    sViewsWithIds.put(R.id.mail_list, 3);
    sViewsWithIds.put(R.id.refresh_seperator, 4);
    sViewsWithIds.put(R.id.swipe_mail_list_refresh, 5);
    sViewsWithIds.put(R.id.tv_date, 6);
    sViewsWithIds.put(R.id.tv_global_search, 7);
    sViewsWithIds.put(R.id.tv_no_mails, 8);
    sViewsWithIds.put(R.id.tv_no_mails_global_search, 9);
  }

  /**
   * All bits set at first; the constructor's invalidateAll overwrites this with 0x1.
   */
  private long mDirtyFlags = -1L;

  public FragmentMailListMailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: index 0 for the root and indices 1 to 9 for the ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentMailListMailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.view.View) bindings[4]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
    );
    // Puts this binding on the root, where the library looks when bind is called with that view.
    setRootTag(root);
    // Leaves a pass pending from the start, so hasPendingBindings is true until the first
    // executeBindings.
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
    // With a local field count of 0 nothing is observed, so this always returns false.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable is declared; any id returns false.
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
