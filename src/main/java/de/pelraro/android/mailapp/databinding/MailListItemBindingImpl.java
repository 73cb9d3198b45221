/*
 * Connects the views of one mail-list row to a binding object. A static id-to-slot table drives
 * mapBindings, which finds each view under the row's root, and the constructor hands slots 1 to 17
 * to the base class in slot order. A dirty-flag word, guarded by the instance lock, tracks whether
 * a rebind is due: invalidateAll sets it and asks the library for a rebind, and executeBindings
 * clears it without touching any view. The mail and view-model variables are only stored.
 */
package de.pelraro.android.mailapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.BR;
import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.mail.MailObject;
import de.pelraro.android.mailapp.maillist.MailListViewModel;

public class MailListItemBindingImpl extends MailListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // The root is slot 0; the other views are found by their ids.
    sViewsWithIds = new SparseIntArray();
    // Each number is the index in the array that mapBindings fills; e.g. the view with id
    // btn_delete lands in bindings[2], which the constructor passes as the second view argument.
    sViewsWithIds.put(R.id.bottom_wraper, 1);
    sViewsWithIds.put(R.id.btn_delete, 2);
    sViewsWithIds.put(R.id.btn_more, 3);
    sViewsWithIds.put(R.id.image_view2, 4);
    sViewsWithIds.put(R.id.list_item_progress_bar, 5);
    sViewsWithIds.put(R.id.mail_item_checkbox, 6);
    sViewsWithIds.put(R.id.mail_list_item_betreff, 7);
    sViewsWithIds.put(R.id.mail_list_item_datum, 8);
    sViewsWithIds.put(R.id.mail_list_item_iv_attachment, 9);
    sViewsWithIds.put(R.id.mail_list_item_iv_forwarded, 10);
    sViewsWithIds.put(R.id.mail_list_item_iv_inbox_ad, 11);
    sViewsWithIds.put(R.id.mail_list_item_iv_replied, 12);
    sViewsWithIds.put(R.id.mail_list_item_iv_star, 13);
    sViewsWithIds.put(R.id.mail_list_item_title, 14);
    sViewsWithIds.put(R.id.mail_list_item_vorschau, 15);
    sViewsWithIds.put(R.id.separator, 16);
    sViewsWithIds.put(R.id.swipe, 17);
  }

  /**
   * All bits are set until the constructor's invalidateAll narrows the value to 1; any nonzero
   * value means a rebind is pending.
   */
  private long mDirtyFlags = -1L;

  public MailListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 18 slots: the root in slot 0 plus the 17 ids of the table above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private MailListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 is the count of observable local fields; with none, onFieldChange never has a change
    // to react to.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ProgressBar) bindings[5]
        , (android.widget.CheckBox) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[15]
        , (android.view.View) bindings[16]
        , (com.daimajia.swipe.SwipeLayout) bindings[17]
    );
    setRootTag(root);
    // Marks the new binding dirty so that executeBindings runs once on the first rebind.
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
    return false;
  }

  @Override
  public void setMail(@Nullable MailObject mail) {
    this.mMail = mail;
  }

  @Override
  public void setVm(@Nullable MailListViewModel vm) {
    this.mVm = vm;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the vm variable is routed here; any other id returns false, telling the caller the
    // variable was not taken.
    if (BR.vm == variableId) {
      setVm((MailListViewModel) variable);
      return true;
    }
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
