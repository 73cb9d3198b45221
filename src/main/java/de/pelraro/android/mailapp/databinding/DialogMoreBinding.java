/*
 * Holds the six action views of the "more" dialog as final text view fields and provides the usual
 * static factories. inflate creates the layout with the library's default component. bind wraps a
 * view already inflated from R.layout.dialog_more. The concrete subclass resolves the views and
 * passes them to the constructor in parameter order.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import de.pelraro.android.mailapp.R;

/**
 * Binding for R.layout.dialog_more: the actions offered for a swiped mail.
 */
public abstract class DialogMoreBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnForward;
  @NonNull
  public final TextView btnMark;
  @NonNull
  public final TextView btnMove;
  @NonNull
  public final TextView btnRead;
  @NonNull
  public final TextView btnReply;
  @NonNull
  public final TextView btnReplyAll;

  /**
   * Each argument is stored under the field of the same name, so callers must pass the views in
   * parameter order.
   */
  protected DialogMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnForward, TextView btnMark, TextView btnMove, TextView btnRead, TextView btnReply, TextView btnReplyAll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnForward = btnForward;
    this.btnMark = btnMark;
    this.btnMove = btnMove;
    this.btnRead = btnRead;
    this.btnReply = btnReply;
    this.btnReplyAll = btnReplyAll;
  }

  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<DialogMoreBinding>inflateInternal(inflater, R.layout.dialog_more, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, which suits a dialog's content view.
    return inflate(inflater, null, false);
  }

  public static DialogMoreBinding bind(@NonNull View view) {
    // The cast assumes the view came from R.layout.dialog_more, so that the library returns this
    // binding type.
    return (DialogMoreBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_more);
  }
}
