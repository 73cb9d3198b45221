/*
 * Holds the five views of an attachment row as final fields and offers static factories for the
 * row. inflate builds the layout through the data binding library with its default component. bind
 * wraps a view that was already inflated from that layout. The concrete subclass created by the
 * library supplies the views to the constructor, and this class keeps no state beyond those
 * references.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.attachment_listitem: one attachment of a mail in the detail drawer.
 */
public abstract class AttachmentListitemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox anhangCheckbox;
  @NonNull
  public final TextView anhangFilename;
  @NonNull
  public final ImageView anhangIcon;
  @NonNull
  public final ImageView attachmentArrow;
  @NonNull
  public final TextView anhangSize;

  /**
   * _localFieldCount is how many observables the subclass tracks. The attachment row's subclass
   * passes 0.
   */
  protected AttachmentListitemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox anhangCheckbox, TextView anhangFilename, ImageView anhangIcon, ImageView attachmentArrow,
      TextView anhangSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.anhangCheckbox = anhangCheckbox;
    this.anhangFilename = anhangFilename;
    this.anhangIcon = anhangIcon;
    this.attachmentArrow = attachmentArrow;
    this.anhangSize = anhangSize;
  }

  @NonNull
  public static AttachmentListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<AttachmentListitemBinding>inflateInternal(inflater, R.layout.attachment_listitem, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AttachmentListitemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the row is inflated detached, and the caller must
    // add it to a parent itself.
    return inflate(inflater, null, false);
  }

  public static AttachmentListitemBinding bind(@NonNull View view) {
    // The cast relies on the library returning this layout's binding type for a view inflated from
    // R.layout.attachment_listitem.
    return (AttachmentListitemBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.attachment_listitem);
  }
}
