/*
 * Connects the fax composition layout to its binding. The constructor maps twelve views by id into
 * slots 1 to 12, passes them to the abstract class in its parameter order, clears the root's tag
 * and then stores this binding on the root. setVm, and setVariable with BR.vm, store the model,
 * set the vm bit and schedule a pass. invalidateAll replaces all flags with the everything bit.
 * executeBindings only clears the flags because no view reads the model, so vm is carried for the
 * screen's own code without changing any view.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.compose.BubbleTextView;
import de.pelraro.android.mailapp.compose.NewFaxViewModel;

public class FragmentNewFaxBindingImpl extends FragmentNewFaxBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.new_fax_receivers, 1);
    sViewsWithIds.put(R.id.new_fax_sender, 2);
    sViewsWithIds.put(R.id.fax_scrolltext_area_layout, 3);
    sViewsWithIds.put(R.id.new_fax_text, 4);
    sViewsWithIds.put(R.id.btn_attachment, 5);
    sViewsWithIds.put(R.id.fax_image_layout, 6);
    sViewsWithIds.put(R.id.new_fax_image, 7);
    sViewsWithIds.put(R.id.fax_preview_progress, 8);
    sViewsWithIds.put(R.id.fax_pdf_file_name, 9);
    sViewsWithIds.put(R.id.fax_price, 10);
    sViewsWithIds.put(R.id.fax_available, 11);
    sViewsWithIds.put(R.id.credits_reload_layout, 12);
  }

  // Flags: 0x1 vm, 0x2 everything.
  private long mDirtyFlags = -1L;

  public FragmentNewFaxBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Thirteen slots: the root plus the twelve ids in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private FragmentNewFaxBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot numbers follow the id table, not the parameter list. btnAttachment, the first
    // parameter, comes from slot 5, and newFaxReceivers comes from slot 1.
    super(bindingComponent, root, 0
        , (Button) bindings[5]
        , (LinearLayout) bindings[12]
        , (TextView) bindings[11]
        , (LinearLayout) bindings[6]
        , (TextView) bindings[9]
        , (ProgressBar) bindings[8]
        , (TextView) bindings[10]
        , (LinearLayout) bindings[3]
        , (ImageView) bindings[7]
        , (BubbleTextView) bindings[1]
        , (TextView) bindings[2]
        , (EditText) bindings[4]
    );
    ((View) bindings[0]).setTag(null);
    // Now that the root's layout tag has been cleared, this stores the binding on the root in its
    // place.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigns rather than ORs, so a vm bit that is already set is replaced by the everything
      // bit; hasPendingBindings still reports true.
      mDirtyFlags = 0x2L;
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
    // A non-null object of another type fails the cast with ClassCastException. Null passes and
    // clears the model. Any other id returns false and leaves mVm as it was.
    if (BR.vm == variableId) {
      setVm((NewFaxViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVm(@Nullable NewFaxViewModel Vm) {
    this.mVm = Vm;
    synchronized (this) {
      // ORs in the vm bit. Right after construction the flags go from 0x2 to 0x3; after a pass has
      // run, they go from 0 to 0x1.
      mDirtyFlags |= 0x1L;
    }
    // ViewDataBinding is observable, so listeners registered on this binding are told that vm
    // changed.
    notifyPropertyChanged(BR.vm);
    // Schedules executeBindings, which in this class only resets the flags.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With a local field count of 0 no observable is registered, so this never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // The layout binds no expression to vm.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
