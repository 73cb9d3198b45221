/*
 * Connects the storage details layout to its binding. The constructor maps four ids to slots 1 to
 * 4, keeps the root FrameLayout in mboundView0 with its tag cleared, stores this binding on the
 * root and schedules a pass. There is no variable or expression, so the dirty flag only shows
 * whether a pass is pending, and executeBindings writes no view.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentOnlineStorageMetaDataBindingImpl extends FragmentOnlineStorageMetaDataBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Filled by the static block below before any instance is built.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.background, 1);
    sViewsWithIds.put(R.id.online_storage_preview_layout, 2);
    sViewsWithIds.put(R.id.online_storage_preview, 3);
    sViewsWithIds.put(R.id.online_storage_preview_progress, 4);
  }

  /**
   * The root view from slot 0; no field of the abstract class holds it.
   */
  @NonNull
  private final FrameLayout mboundView0;
  private long mDirtyFlags = -1L;

  public FragmentOnlineStorageMetaDataBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root plus the four ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragmentOnlineStorageMetaDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // onlineStoragePreview comes from slot 3 and its frame layout from slot 2, as in the id table.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (ImageView) bindings[3]
        , (FrameLayout) bindings[2]
        , (ProgressBar) bindings[4]
    );
    this.mboundView0 = (FrameLayout) bindings[0];
    // Removes the layout tag from the root so setRootTag can store this binding there.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Any nonzero value keeps hasPendingBindings true until executeBindings runs.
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
    // No variable exists, so every id returns false.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // Only clears the pending flag; no view is written.
      mDirtyFlags = 0;
    }
  }
}
