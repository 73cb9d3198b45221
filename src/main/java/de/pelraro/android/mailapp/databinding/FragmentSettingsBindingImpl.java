/*
 * Finds the settings screen's views in one pass and hands them to the abstract binding's
 * constructor. The static table gives each view ID a slot index, and mapBindings walks the tree
 * from the root to fill a 24-slot array, with slot 0 holding the root ScrollView. The layout
 * declares no variables, so every rebind method either does nothing or returns false.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {

  /**
   * With no included layouts, mapBindings has no nested bindings to create.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot numbers must match the casts in the private constructor: btn_account goes to slot 1 and
    // comes back as bindings[1], the btnAccount argument. Renumbering only one side would feed the
    // wrong view or fail the cast.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_account, 1);
    sViewsWithIds.put(R.id.btn_account_info, 2);
    sViewsWithIds.put(R.id.btn_appearance, 3);
    sViewsWithIds.put(R.id.btn_crypto, 4);
    sViewsWithIds.put(R.id.btn_debug, 5);
    sViewsWithIds.put(R.id.btn_feedback, 6);
    sViewsWithIds.put(R.id.btn_info, 7);
    sViewsWithIds.put(R.id.btn_list_appearance, 8);
    sViewsWithIds.put(R.id.btn_mail_display, 9);
    sViewsWithIds.put(R.id.btn_mail_preview, 10);
    sViewsWithIds.put(R.id.btn_pin_protection, 11);
    sViewsWithIds.put(R.id.btn_premium, 12);
    sViewsWithIds.put(R.id.btn_privacy, 13);
    sViewsWithIds.put(R.id.btn_push, 14);
    sViewsWithIds.put(R.id.btn_signature, 15);
    sViewsWithIds.put(R.id.debug_divider, 16);
    sViewsWithIds.put(R.id.premium, 17);
    sViewsWithIds.put(R.id.premium_divider, 18);
    sViewsWithIds.put(R.id.privacy_divider, 19);
    sViewsWithIds.put(R.id.tv_account, 20);
    sViewsWithIds.put(R.id.tv_design_value, 21);
    sViewsWithIds.put(R.id.tv_email_max_lines_value, 22);
    sViewsWithIds.put(R.id.tv_list_appearance_value, 23);
  }

  @NonNull
  private final ScrollView mboundView0;

  public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 24 is one slot for the root plus the 23 IDs in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
  }

  private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[2]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[5]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[8]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[10]
        , (LinearLayout) bindings[11]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[14]
        , (LinearLayout) bindings[15]
        , (View) bindings[16]
        , (TextView) bindings[17]
        , (View) bindings[18]
        , (View) bindings[19]
        , (TextView) bindings[20]
        , (TextView) bindings[21]
        , (TextView) bindings[22]
        , (TextView) bindings[23]
    );
    // The root is kept in a private field, and its tag is cleared once mapping is done.
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    // setRootTag stores this binding on the root view, so a later bind on the same view can find
    // it there.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // There are no dirty flags to set; requestRebind only schedules executeBindings, which is
    // empty.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Always false, since no state can be pending.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Rejects every variable id, because this layout declares none.
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
