/*
 * Uploads a list of local file paths, one at a time, to an online storage folder the user picks,
 * then closes the app's task. share shows a folder picker. Picking a folder resets the error
 * counter and starts upload. upload takes the head of the list, shows a progress dialog, refreshes
 * the token and sends a multipart request. On result or error it removes the head on the UI thread
 * and calls itself again until the list is empty. The progress dialog and the failure count live
 * in static fields that every step of this chain reads and writes.
 */
package de.pelraro.android.mailapp.onlineStorage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.FileHelper;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MyLog;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@SuppressWarnings("ConstantConditions")
public class OnlineStorageUploadHelper {
    /**
     * Written by showProgressDialog, updated by the progress listener, and set to null by
     * cancelProgressDialog.
     */
    private static ProgressDialog sProgressDialog;
    /**
     * Counts files whose request ended with a null response or an error; share's listener resets
     * it to 0 before the first upload.
     */
    private static int errorFiles;

    public static void share(final Account account, final FragmentActivity activity, ArrayList<String> files) {
        OnlineStorageFolderFragment.OnlineStorageFolderSelectionListener listener = folderObject -> {
            // With an empty list, picking a folder does nothing: no dialog is shown and the
            // activity stays open.
            if (!files.isEmpty()) {
                errorFiles = 0;
                upload(account, activity, files, folderObject);
            }
        };
        String title = MailApp.get(R.string.choose_upload_folder);
        OnlineStorageFolderFragment dialog = OnlineStorageFolderFragment.share(listener, StorageFolderObject.trash, title);
        // show throws IllegalStateException once the activity's state has been saved; in that case
        // no picker appears and nothing is uploaded.
        try {
            dialog.show(activity.getSupportFragmentManager(), "YourDialog");
        } catch (IllegalStateException e) {
            // Nothing
        }
    }

    /**
     * Precondition: files is non-empty. The list is consumed from the front, so the caller's list
     * is empty when the chain ends.
     */
    private static void upload(final Account account, final FragmentActivity activity, final ArrayList<String> files, final StorageFolderObject folderObject) {
        final File file = new File(files.get(0));
        // The dialog starts at "0%" (see showProgressDialog) before the token refresh, so it is
        // visible while the token is fetched.
        showProgressDialog(activity, MailApp.get(R.string.file_upload_progress, file.getName()));
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(account.email, refreshedAccount -> {
            ApiRequest request = new ApiRequest(Constants.ONLINESTORAGE_FILES_UPLOAD, refreshedAccount, refreshedAccount.getTokens());
            request.setProgressListener(progress -> {
                if (activity != null) {
                    // Progress callbacks may arrive off the UI thread, so the message is set
                    // through runOnUiThread, e.g. "<upload text> 42%".
                    activity.runOnUiThread(() -> sProgressDialog.setMessage(MailApp.get(R.string.file_upload_progress, file.getName()) + " " + progress + "%"));
                }
            });

            // The media type is derived from the file name only.
            MediaType mediaType = FileHelper.getMediaType(file.getName());
            request.addParameter("folder", folderObject.getGlobalName());
            request.addFile("file", file.getName(), RequestBody.create(mediaType, file));
            request.executeRequest(new ApiResultListener() {
                @Override
                public void onResult(JsonElement response) {

                    MyLog.e("Online", "upload finished");
                    activity.runOnUiThread(() -> {
                        // The head is removed before the emptiness check. With 3 files, the third
                        // callback empties the list and ends the chain.
                        files.remove(0);
                        // A null response counts as a failure, but the chain still moves on to the
                        // next file.
                        if (response == null) {
                            errorFiles++;
                        }
                        if (files.isEmpty()) {
                            if (errorFiles > 0) {
                                Toast.makeText(activity, errorFiles + " Datei(en) konnte(n) nicht hochgeladen werden", Toast.LENGTH_SHORT).show();
                            }
                            MyLog.e("Online", "finishAffinity");
                            cancelProgressDialog();

                            // The activity's intent action is changed to MAIN before the activity
                            // finishes and its task is removed from recents.
                            Intent intent = activity.getIntent();
                            intent.setAction(Intent.ACTION_MAIN);
                            activity.finishAndRemoveTask();
                        } else {
                            // Continues with the new head of the list; each step refreshes the
                            // token and opens a progress dialog again.
                            upload(account, activity, files, folderObject);
                        }
                    });

                }

                @Override
                public void onError(Throwable e) {
                    activity.runOnUiThread(() -> {
                        // Every error is counted, so the toast below always appears when the last
                        // file fails this way.
                        errorFiles++;
                        files.remove(0);
                        if (files.isEmpty()) {
                            cancelProgressDialog();
                            if (errorFiles > 0) {
                                Toast.makeText(activity, errorFiles + " Datei(en) konnte(n) nicht hochgeladen werden", Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = activity.getIntent();
                            intent.setAction(Intent.ACTION_MAIN);
                            activity.finishAndRemoveTask();
                        } else {
                            upload(account, activity, files, folderObject);
                        }
                    });
                }
            });

            // The Kotlin callback must return Unit, so Java returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }


    /**
     * Show progress dialog.
     */
    private static void showProgressDialog(final FragmentActivity context, final String message) {
        try {
            // Any failure while creating or showing the dialog is swallowed, and the upload goes
            // on without a visible dialog.
            sProgressDialog = MailApp.getInstance().getProgressDialog(context);
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setCancelable(true);
            sProgressDialog.setMessage(message + " 0%");
            sProgressDialog.show();
        } catch (Exception e) {
            // Nothing
        }
    }

    /**
     * Cancel progress dialog.
     */
    private static void cancelProgressDialog() {
        try {
            // The null check and the reset make repeated calls no-ops.
            if (sProgressDialog != null) {
                sProgressDialog.cancel();
                sProgressDialog = null;
            }
        } catch (Exception ignored) {
            // Nothing
        }
    }
}
