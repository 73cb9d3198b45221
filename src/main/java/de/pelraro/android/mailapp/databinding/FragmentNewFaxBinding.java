/*
 * Holds typed references to the twelve views of the fax composition layout, together with the
 * NewFaxViewModel set as the variable vm. The views include the recipient bubble field, the sender
 * and text fields, the attachment button, and the preview image with its progress bar. The Impl
 * subclass fills the view fields in its constructor and implements setVm, which stores the model
 * in mVm and schedules a rebind. getVm returns whatever was stored, including null. Instances come
 * from inflate or bind through the library's default component.
 */
package de.pelraro.android.mailapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.compose.BubbleTextView;
import de.pelraro.android.mailapp.compose.NewFaxViewModel;

/** Binding for R.layout.fragment_new_fax; its variable vm is only held for the screen. */
public abstract class FragmentNewFaxBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAttachment;
  @NonNull
  public final LinearLayout creditsReloadLayout;
  @NonNull
  public final TextView faxAvailable;
  @NonNull
  public final LinearLayout faxImageLayout;
  @NonNull
  public final TextView faxPdfFileName;
  @NonNull
  public final ProgressBar faxPreviewProgress;
  @NonNull
  public final TextView faxPrice;
  @NonNull
  public final LinearLayout faxScrolltextAreaLayout;
  @NonNull
  public final ImageView newFaxImage;
  @NonNull
  public final BubbleTextView newFaxReceivers;
  @NonNull
  public final TextView newFaxSender;
  @NonNull
  public final EditText newFaxText;

  /**
   * Written only by setVm in the subclass; it stays null until a model has been set.
   */
  @Nullable
  protected NewFaxViewModel mVm;

  /**
   * Parameters follow the field order, which differs from the slot order the Impl uses when it
   * finds the views.
   */
  protected FragmentNewFaxBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAttachment, LinearLayout creditsReloadLayout, TextView faxAvailable,
      LinearLayout faxImageLayout, TextView faxPdfFileName, ProgressBar faxPreviewProgress,
      TextView faxPrice, LinearLayout faxScrolltextAreaLayout, ImageView newFaxImage,
      BubbleTextView newFaxReceivers, TextView newFaxSender, EditText newFaxText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAttachment = btnAttachment;
    this.creditsReloadLayout = creditsReloadLayout;
    this.faxAvailable = faxAvailable;
    this.faxImageLayout = faxImageLayout;
    this.faxPdfFileName = faxPdfFileName;
    this.faxPreviewProgress = faxPreviewProgress;
    this.faxPrice = faxPrice;
    this.faxScrolltextAreaLayout = faxScrolltextAreaLayout;
    this.newFaxImage = newFaxImage;
    this.newFaxReceivers = newFaxReceivers;
    this.newFaxSender = newFaxSender;
    this.newFaxText = newFaxText;
  }

  /**
   * The subclass stores the model, sets its dirty bit and notifies listeners of BR.vm before
   * scheduling a pass.
   */
  public abstract void setVm(@Nullable NewFaxViewModel vm);

  @Nullable
  public NewFaxViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static FragmentNewFaxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates fragment_new_fax and returns its binding. With attachToRoot false, the view is not
    // added to root.
    return ViewDataBinding.<FragmentNewFaxBinding>inflateInternal(inflater, R.layout.fragment_new_fax, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentNewFaxBinding bind(@NonNull View view) {
    // The view must be the root of a tree inflated from fragment_new_fax, or the library cannot
    // return a binding of this type.
    return (FragmentNewFaxBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_new_fax);
  }
}
