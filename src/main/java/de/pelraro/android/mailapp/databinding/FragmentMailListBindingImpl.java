/*
 * Concrete binding for the mail list layout. It drives the enabled state and opacity of the mark
 * and move views from two ObservableBooleans on the view model. Bits in mDirtyFlags record what
 * changed: setVm sets the vm bit, onFieldChange sets a bit when an observed boolean fires, and
 * invalidateAll sets the bit that forces a full pass. executeBindings snapshots and clears the
 * bits under the lock, rereads and re-registers each boolean whose inputs changed, then writes
 * alpha and enabled state to the matching view. The other views are only exposed through the
 * superclass fields.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.maillist.MailListViewModel;

public class FragmentMailListBindingImpl extends FragmentMailListBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots 3–10. Slots 1 and 2, which hold mark and move, have no entry here.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.search_view, 3);
    sViewsWithIds.put(R.id.tv_refresh_date, 4);
    sViewsWithIds.put(R.id.swipe_list_refresh, 5);
    sViewsWithIds.put(R.id.list, 6);
    sViewsWithIds.put(R.id.btn_empty_trash, 7);
    sViewsWithIds.put(R.id.edit_mails_layout, 8);
    sViewsWithIds.put(R.id.delete, 9);
    sViewsWithIds.put(R.id.tv_no_mails, 10);
  }

  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentMailListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Eleven slots: root 0, mark and move in 1 and 2, and the eight id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private FragmentMailListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two local fields: registration 0 observes markButtonEnabled and registration 1 observes
    // moveButtonEnabled, matching the indices passed to updateRegistration.
    super(bindingComponent, root, 2
        , (androidx.appcompat.widget.AppCompatButton) bindings[7]
        , (android.widget.TextView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (androidx.appcompat.widget.SearchView) bindings[3]
        , (de.pelraro.android.mailapp.utilities.SwipeRefreshLayout) bindings[5]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[4]
        );
    // Tags are cleared on mark, the root and move once their views have been placed in slots.
    this.mark.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.move.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is flag 3, which is part of both masks 0xd and 0xe, so the next pass recomputes both
        // mark and move.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Id 1 is the only variable this binding accepts; any other id returns false so the caller
    // knows nothing was set.
    if (1 == variableId) {
      setVm((MailListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Setting 0x4 falls inside both masks, so the next pass rereads both booleans from the new
   * model. Observation of the booleans is switched later, in executeBindings, not here.
   */
  public void setVm(@Nullable MailListViewModel Vm) {
    this.mVm = Vm;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field ids equal the registration indices used in executeBindings. Returning true tells
    // the base class that a rebind is needed.
    switch (localFieldId) {
        case 0 :
            return onChangeVmMarkButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        case 1 :
            return onChangeVmMoveButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeVmMarkButtonEnabled(androidx.databinding.ObservableBoolean VmMarkButtonEnabled, int fieldId) {
    // ObservableBoolean reports value changes with BR._all, so any other field id is ignored and
    // returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeVmMoveButtonEnabled(androidx.databinding.ObservableBoolean VmMoveButtonEnabled, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The snapshot is taken and the flags cleared in one locked step, so a change arriving
      // during this pass sets fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    de.pelraro.android.mailapp.maillist.MailListViewModel vm = mVm;
    boolean vmMarkButtonEnabledGet = false;
    float vmMoveButtonEnabledGetBoolean0_1_0_5 = 0;
    boolean vmMoveButtonEnabledGet = false;
    float vmMarkButtonEnabledGetBoolean1_1_0_5 = 0;

    // 0xf covers input flags 0–3; flags 4–7 are only set in the local copy below.
    if ((dirtyFlags & 0xfL) != 0) {


        // 0xd is markButtonEnabled, vm, or a full invalidate. A change only to moveButtonEnabled
        // sets 0x2 and skips this block.
        if ((dirtyFlags & 0xdL) != 0) {

                // read vm.markButtonEnabled
                androidx.databinding.ObservableBoolean vmMarkButtonEnabled = null;
                if (vm != null) {
                    vmMarkButtonEnabled = vm.getMarkButtonEnabled();
                }
                // Re-registers slot 0 on the current ObservableBoolean, even when it is null, so a
                // boolean from a replaced view model no longer triggers rebinds.
                updateRegistration(0, vmMarkButtonEnabled);


                // With a null vm or a null field the value stays false, which leaves mark disabled
                // at alpha 0.5.
                if (vmMarkButtonEnabled != null) {
                    // read vm.markButtonEnabled.get()
                    vmMarkButtonEnabledGet = vmMarkButtonEnabled.get();
                }
            if((dirtyFlags & 0xdL) != 0) {
                if(vmMarkButtonEnabledGet) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // true yields alpha 1.0 and false yields 0.5, so a disabled action looks half
            // transparent.
            if((dirtyFlags & 0xdL) != 0) {

                    // read (vm.markButtonEnabled) ? (1.0F) : (0.5F)
                    vmMarkButtonEnabledGetBoolean1_1_0_5 = ((vmMarkButtonEnabledGet) ? (1.0F) : (0.5F));
            }
        }

        if ((dirtyFlags & 0xeL) != 0) {

                // read vm.moveButtonEnabled
                androidx.databinding.ObservableBoolean vmMoveButtonEnabled = null;
                if (vm != null) {
                    vmMoveButtonEnabled = vm.getMoveButtonEnabled();
                }
                // Same switch for slot 1, so moveButtonEnabled from an old model stops being
                // observed.
                updateRegistration(1, vmMoveButtonEnabled);


                if (vmMoveButtonEnabled != null) {
                    // read vm.moveButtonEnabled.get()
                    vmMoveButtonEnabledGet = vmMoveButtonEnabled.get();
                }
            if((dirtyFlags & 0xeL) != 0) {
                if(vmMoveButtonEnabledGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0xeL) != 0) {

                    // read (vm.moveButtonEnabled) ? (1.0F) : (0.5F)
                    vmMoveButtonEnabledGetBoolean0_1_0_5 = ((vmMoveButtonEnabledGet) ? (1.0F) : (0.5F));
            }
        }
    }
    // Writes to mark only when its inputs changed. setAlpha is skipped below API 11, where
    // View.setAlpha does not exist, but enabled state is still applied.
    if ((dirtyFlags & 0xdL) != 0) {

        if(getBuildSdkInt() >= 11) {
            this.mark.setAlpha(vmMarkButtonEnabledGetBoolean1_1_0_5);
        }
        this.mark.setEnabled(vmMarkButtonEnabledGet);
    }
    // Same as for mark: an update caused only by markButtonEnabled leaves move untouched.
    if ((dirtyFlags & 0xeL) != 0) {

        if(getBuildSdkInt() >= 11) {
            this.move.setAlpha(vmMoveButtonEnabledGetBoolean0_1_0_5);
        }
        this.move.setEnabled(vmMoveButtonEnabledGet);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): vm.markButtonEnabled
      flag 1 (0x2L): vm.moveButtonEnabled
      flag 2 (0x4L): vm
      flag 3 (0x8L): null
      flag 4 (0x10L): vm.moveButtonEnabled is false
      flag 5 (0x20L): vm.moveButtonEnabled is true
      flag 6 (0x40L): vm.markButtonEnabled is false
      flag 7 (0x80L): vm.markButtonEnabled is true
    flag mapping end*/
}
