/*
 * Second registration step, where the user picks a password in two fields. A text watcher on each
 * field enables the button only when both hold at least 8 characters. A tap first checks locally
 * that both match, then sends the password to REGISTER_PASSWORD_URL through ApiRequest behind a
 * progress dialog that cannot be cancelled. Both callbacks post their UI work through
 * runOnUiThread after checking that the activity still exists and is not finishing. On result "ok"
 * the password goes into RegistrationValues and SMSAuth1Fragment is added over the container;
 * other known result codes show a toast.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;

public class PasswordChoiceFragment extends MailDeFragment {

    /**
     * These three views are set in initComponents and read by the listeners wired in initActions.
     */
    private Button btn_password;
    private EditText edt_password;
    private EditText edt_password_wdh;

    public static PasswordChoiceFragment newInstance() {
        return new PasswordChoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views must be looked up before initActions, because the listeners and watchers use these
        // fields.
        View rootView = initComponents(inflater, container);
        initActions();
        return rootView;
    }

    private View initComponents(LayoutInflater inflater, ViewGroup container) {
        // The view comes from the fragment_register2 layout.
        View rootView         = inflater.inflate(R.layout.fragment_register2, container, false);
        btn_password          = rootView.findViewById(R.id.btn_register_choose_password);
        // Disabled until a text watcher sees both fields long enough; its background is not
        // changed until the first edit.
        btn_password.setEnabled(false);
        LinearLayout layout   = rootView.findViewById(R.id.border_fragment);
        Context applicationContext = requireActivity().getApplicationContext();
        // On large and xlarge screens the border layout wraps its content height; on smaller
        // screens it fills the parent.
        if(isTablet(applicationContext)) {
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else {
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        edt_password          = rootView.findViewById(R.id.edt_register_password);
        edt_password_wdh      = rootView.findViewById(R.id.edt_register_password_wdh);
        return rootView;
    }

    private void initActions() {
        // Lambdas and anonymous classes here read the fields at event time, so they must already
        // be set.
        btn_password.setOnClickListener(v -> check_password());
        //Action Buttons Enabled
        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPasswordButtonEnable();
            }
        });
        edt_password_wdh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPasswordButtonEnable();
            }
        });
    }

    private void setPasswordButtonEnable() {
        // Only lengths are compared here: "abcdefgh" and "abc" leave the button disabled, while
        // two different 8-character texts enable it, and matching is checked on tap.
        if(edt_password.getText().length() >= 8 && edt_password_wdh.getText().length() >= 8) {
            btn_password.setEnabled(true);
            btn_password.setBackgroundResource(R.drawable.button_normal);
        }else {
            btn_password.setEnabled(false);
            btn_password.setBackgroundResource(R.drawable.button_disabled);
        }
    }

    private void check_password() {
        // String.valueOf turns the Editable into a plain string for the comparison and the
        // request.
        String passwort      = String.valueOf(edt_password.getText());
        String passwort_wdh  = String.valueOf(edt_password_wdh.getText());
        // e.g. "password1" against "password2" shows the toast and sends no request.
        if(!passwort.equals(passwort_wdh)) {
            MailApp.showToast(R.string.checkPassword);
            return;
        }
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.progressCheckPassword));
        // Not cancellable, so the user cannot start a second request while one runs; each callback
        // closes it.
        pd.setCancelable(false);
        pd.show();
        //Baue und starte api-request
        ApiRequest apiRequest = new ApiRequest(Constants.REGISTER_PASSWORD_URL, null, null);
        // Only the first field's text is sent, since the two are known to be equal here.
        apiRequest.addParameter("password", passwort);
        apiRequest.executeRequest(new ApiResultListener() {
            @Override
            public void onResult(final JsonElement json) {
                // When the activity is gone or finishing, the result is dropped and nothing is
                // shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    //Progressbar entfernen
                    try {
                        // Any failure while dismissing is only logged, so the result is still
                        // handled.
                        pd.cancel();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    // If the fragment is no longer added, the result is only logged.
                    if (isAdded()) {
                        // A response without a "result" key closes the dialog and changes nothing
                        // else.
                        if (JsonHelper.has(json, "result")) {
                            // Each known value is checked separately; any other value gives no
                            // message and stays on this step.
                            String result = JsonHelper.getString(json, "result");
                            if (result.equals("ok")) {
                                //Soft-Keyboard wieder ausblenden
                                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    }
                                }
                                // Kept in the static RegistrationValues holder, where the next
                                // steps can read it.
                                RegistrationValues.setPassword(String.valueOf(edt_password.getText()));
                                // The keyboard is hidden first so it does not stay over the next
                                // screen.
                                showSMSAuth1Fragment();
                            }
                            if (result.equals("password_too_short")) {
                                MailApp.showToast(R.string.short_password);
                            }
                            if (result.equals("password_invalid")) {
                                MailApp.showToast(R.string.bad_password);
                            }
                        }
                    } else {
                        MyLog.d(this.getClass().getName(), "Kommunikationsfehler");
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                // Same guard as in onResult, so nothing touches a finished activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    try {
                        pd.cancel();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    MyLog.d(this.getClass().getName(), "Kommunikationsfehler");
                    // Failed requests close the dialog and show a general error toast, keeping the
                    // user on this step.
                    MailApp.showToast(R.string.error_occurred);
                });
            }
        });

    }

    private void showSMSAuth1Fragment() {
        // The class-name tag is what RegistrationActivity looks up on Back, and the back-stack
        // entry lets it pop this step.
        FragmentManager manager =  requireActivity().getSupportFragmentManager();
        Fragment fragment       =  SMSAuth1Fragment.newInstance();
        String tag              =  fragment.getClass().getName();
        manager.beginTransaction().add(R.id.registration_container, fragment, tag).addToBackStack(null).commit();
    }

    public boolean isTablet(Context context) {
        // The size bits of screenLayout are masked out; LARGE or XLARGE counts as a tablet, while
        // SMALL and NORMAL do not.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large  = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
