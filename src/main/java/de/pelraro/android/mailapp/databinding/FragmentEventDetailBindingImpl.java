/*
 * Concrete binding for the event-detail layout. A static table maps thirteen view ids to slots
 * 1–13, mapBindings fills an array from the inflated root with slot 0 holding the root ScrollView,
 * and the private constructor passes the slots to the superclass fields. No variables or
 * observable fields are bound. As a result, setVariable stores nothing, onFieldChange never
 * reports a change, and executeBindings only clears the dirty flag. invalidateAll sets the single
 * flag and requests a rebind, and hasPendingBindings reports whether that flag is still set.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentEventDetailBindingImpl extends FragmentEventDetailBinding {

  /**
   * Null tells mapBindings that this layout has no included layouts to bind.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps a view's resource id to its slot index in the array that mapBindings returns.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.eventName, 1);
    sViewsWithIds.put(R.id.eventStart, 2);
    sViewsWithIds.put(R.id.eventEnde, 3);
    sViewsWithIds.put(R.id.eventRepeat, 4);
    sViewsWithIds.put(R.id.eventEndeWiederholung, 5);
    sViewsWithIds.put(R.id.eventKalender, 6);
    sViewsWithIds.put(R.id.eventShowAs, 7);
    sViewsWithIds.put(R.id.eventReminderTitle, 8);
    sViewsWithIds.put(R.id.eventErinnerung, 9);
    sViewsWithIds.put(R.id.reminder_line, 10);
    sViewsWithIds.put(R.id.notes_title, 11);
    sViewsWithIds.put(R.id.eventNotiz, 12);
    sViewsWithIds.put(R.id.delete_event, 13);
  }

  // views
  @NonNull
  private final android.widget.ScrollView mboundView0;

  /**
   * The size 14 is the root slot 0 plus the thirteen id slots listed in the static table.
   */
  public FragmentEventDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  /**
   * Arguments are picked by slot to match the superclass parameter order. For example, deleteEvent
   * comes from slot 13 because delete_event maps to 13. Zero local fields means nothing is
   * observed.
   */
  private FragmentEventDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[11]
        , (android.view.View) bindings[10]
        );
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
    // Clears the root view's tag; setRootTag then records this binding on the root so later
    // lookups of the view return it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so the first rebind pass runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag this binding defines.
        mDirtyFlags = 0x1L;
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
    // Returns true for every id without keeping the value, because the layout declares no
    // variables.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the flag under the lock so hasPendingBindings turns false; there are no expressions
      // to apply.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
