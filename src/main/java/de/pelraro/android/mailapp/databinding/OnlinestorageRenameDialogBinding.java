/*
 * Base binding type for the rename dialog's layout. It exposes the single EditText as a final
 * field. Its static inflate and bind methods let the data-binding library build the concrete
 * subclass, either from the layout or from an already inflated view.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;

/** Binding for R.layout.onlinestorage_rename_dialog: the name field of the dialog shown before an upload. */
public abstract class OnlinestorageRenameDialogBinding extends ViewDataBinding {
  @NonNull
  public final EditText onlineStorageRenameFile;

  protected OnlinestorageRenameDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText onlineStorageRenameFile) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onlineStorageRenameFile = onlineStorageRenameFile;
  }

  @NonNull
  public static OnlinestorageRenameDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates through the default binding component; attachToRoot has the usual LayoutInflater
    // meaning.
    return ViewDataBinding.<OnlinestorageRenameDialogBinding>inflateInternal(inflater, R.layout.onlinestorage_rename_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static OnlinestorageRenameDialogBinding bind(@NonNull View view) {
    // The cast holds only when the view was inflated from onlinestorage_rename_dialog.
    return (OnlinestorageRenameDialogBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.onlinestorage_rename_dialog);
  }
}
