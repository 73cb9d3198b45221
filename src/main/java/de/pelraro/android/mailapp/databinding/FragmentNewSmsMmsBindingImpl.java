/*
 * Connects the SMS/MMS composition layout to its binding and keeps the recipient field in step
 * with the view model. The constructor finds the recipient field by its tag and eight views by id,
 * clears the tags it used, stores this binding on the root and sets the everything flag. setVm, or
 * setVariable with BR.vm, stores the model and sets the vm flag. The scheduled executeBindings
 * takes and clears the flags under the lock. When either flag is set and vm is non-null, it passes
 * vm.receivers to the field's setObjects.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.compose.BubbleTextView;
import de.pelraro.android.mailapp.compose.NewSmsViewModel;

public class FragmentNewSmsMmsBindingImpl extends FragmentNewSmsMmsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root, slot 1 the recipient field (tag binding_1).
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.scroll_view, 2);
    sViewsWithIds.put(R.id.new_sms_mms_sender, 3);
    sViewsWithIds.put(R.id.sms_scrolltext_area_layout, 4);
    sViewsWithIds.put(R.id.new_sms_mms_text, 5);
    sViewsWithIds.put(R.id.sms_num_chars_pages, 6);
    sViewsWithIds.put(R.id.sms_price, 7);
    sViewsWithIds.put(R.id.sms_available, 8);
    sViewsWithIds.put(R.id.credits_reload_layout, 9);
  }

  // Flags: 0x1 vm, 0x2 everything.
  private long mDirtyFlags = -1L;

  public FragmentNewSmsMmsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: the root, the tagged recipient field and the eight ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentNewSmsMmsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[9]
        , (BubbleTextView) bindings[1]
        , (Spinner) bindings[3]
        , (EditText) bindings[5]
        , (ScrollView) bindings[2]
        , (TextView) bindings[8]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (LinearLayout) bindings[4]
    );
    ((View) bindings[0]).setTag(null);
    // Clears the binding_1 tag now that the view sits in slot 1.
    this.newSmsMmsReceivers.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces the flags with 0x2, which the 0x3 mask in executeBindings also matches.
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
    if (BR.vm == variableId) {
      // A non-null object of another type fails the cast with ClassCastException; null clears the
      // model.
      setVm((NewSmsViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setVm(@Nullable NewSmsViewModel Vm) {
    this.mVm = Vm;
    synchronized (this) {
      // The OR keeps a pending everything bit, so 0x2 becomes 0x3 and the next pass still sees
      // both.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.vm);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      // Copies and clears the flags under the lock, then works from the copy. A setVm that arrives
      // meanwhile sets bits for the next pass instead of having them cleared here.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once into a local, so the null check and the use both see the same model.
    NewSmsViewModel vm = mVm;
    // app:objects="@{vm.receivers}"
    if ((dirtyFlags & 0x3L) != 0 && vm != null) {
      // Worked case: the constructor leaves 0x2 while mVm is null, so the first pass skips this
      // call. setVm(model) then sets 0x1, and the next pass hands model.receivers to the field. If
      // mVm is null, the field keeps whatever objects it had.
      this.newSmsMmsReceivers.setObjects(vm.receivers);
    }
  }
}
