/*
 * Concrete binding for the attachment row. mapBindings gathers the root and the five id-tagged
 * views into a six-slot array, and the constructor hands slots 1 to 5 to the base class.
 * mDirtyFlags holds one pending-rebind bit: invalidateAll sets it, hasPendingBindings reports it,
 * and executeBindings clears it without touching any view. Every read and write of the flags
 * synchronizes on the binding itself.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class AttachmentListitemBindingImpl extends AttachmentListitemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root is slot 0; the other views are found by their ids.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.anhang_checkbox, 1);
    sViewsWithIds.put(R.id.anhang_filename, 2);
    sViewsWithIds.put(R.id.anhang_icon, 3);
    sViewsWithIds.put(R.id.attachment_arrow, 4);
    sViewsWithIds.put(R.id.anhang_size, 5);
  }

  /**
   * The field starts at -1, with every bit set, so the binding counts as pending until the first
   * executeBindings sets it to 0.
   */
  private long mDirtyFlags = -1L;

  public AttachmentListitemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The slot count 6 is the root plus the five ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AttachmentListitemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[5]
    );
    // setRootTag stores this binding on the root so it can later be looked up from that view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag this binding uses, and it replaces whatever value was there before.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // The check returns true from construction until the first executeBindings pass.
      return mDirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is refused with false.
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
