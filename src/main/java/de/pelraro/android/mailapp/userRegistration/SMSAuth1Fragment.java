/*
 * Collects a phone number during registration and either requests an SMS code for it or goes
 * straight to code entry. Both buttons accept only numbers starting with "01" or "0049". The
 * request button posts the number to the SMS registration endpoint behind a blocking progress
 * dialog. An "ok" answer stores the number in RegistrationValues and stacks SMSAuth2Fragment on
 * top. Network callbacks switch to the main thread before closing the dialog or showing toasts.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/**
 * Die View für die Eingabe der Telefonnummer und des Empfangs des SMS-Codes.
 */
public class SMSAuth1Fragment extends MailDeFragment {

    // Views
    private EditText edt_number;
    /**
     * Starts disabled in initComponents and is toggled only by setCodeButtonEnabled, which runs
     * after each edit of the number field.
     */
    private Button btn_registerRequestSms;
    private Button btn_direct_code;

    /**
     * Takes no arguments, so no state is passed through a Bundle and all registration data goes
     * through RegistrationValues.
     */
    public static SMSAuth1Fragment newInstance() {
        return new SMSAuth1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initActions, because initActions attaches listeners to the view fields
        // assigned here and would hit null references otherwise.
        View view = initComponents(inflater,container);
        initActions();
        return view;
    }

    private View initComponents(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_register3, container, false);

        edt_number = view.findViewById(R.id.edt_register_number);

        btn_registerRequestSms = view.findViewById(R.id.btn_register_request_sms);
        btn_registerRequestSms.setEnabled(false);

        LinearLayout borderFragment = view.findViewById(R.id.border_fragment);
        // On large or extra-large screens the bordered panel only wraps its content; on phones it
        // fills the whole screen.
        if(isTablet(getActivity().getApplicationContext())){
            borderFragment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else{
            borderFragment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        btn_direct_code = view.findViewById(R.id.btn_register_code_direct);

        return view;
    }

    private void initActions() {
        btn_registerRequestSms.setOnClickListener(v -> send_sms());
        edt_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                setCodeButtonEnabled();
            }
        });
        btn_direct_code.setOnClickListener(v -> {
            // This repeats the prefix rule from setCodeButtonEnabled, because this button is never
            // disabled: "0151..." continues to code entry, while "+49151..." shows the re-enter
            // toast.
            if ( edt_number.getText().length() > 0 &&
                    ((edt_number.getText().toString().startsWith("01") || edt_number.getText().toString().startsWith("0049")))) {


                // Stores the number without any server call, so SMSAuth2Fragment must be able to
                // work with a number that never got a code.
                RegistrationValues.setNumber(String.valueOf(edt_number.getText()));
                showSMSAuth2Fragment();
            } else {
                MailApp.showToast(R.string.register_enter_phone_again);
            }
        });
    }

    private void send_sms() {
        String mobileNum = String.valueOf(edt_number.getText());
        if (mobileNum.length() == 0) {
            MailApp.showToast(R.string.miss_mobile);
            return;
        }

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.send_code));
        // The dialog is not cancelable, so the user cannot leave the screen while the request is
        // pending; it closes only through the result or error callback.
        pd.setCancelable(false);
        pd.show();

        ApiRequest apiRequest = new ApiRequest(Constants.REGISTER_SMS_URL, null, null);
        apiRequest.addParameter("number", mobileNum);
        apiRequest.executeRequest(new ApiResultListener() {
            @Override
            public void onResult(JsonElement result) {
                // UI-Interaktion muss auf dem Main-Thread ausgeführt werden.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // Ladebalken schließen
                    try {
                        // Cancelling can throw if the dialog's window is no longer attached, so
                        // the failure is caught and the result is still handled.
                        pd.cancel();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    // Der eigentliche Callback wird auf dem Main-Thread ausgeführt.
                    if (result != null) {
                        // A null result closes the dialog and then shows nothing at all.
                        sms_result(result);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // UI-Interaktion muss auf dem Main-Thread ausgeführt werden.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // Ladebalken schließen
                    try {
                        pd.cancel();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    MailApp.showToast(R.string.error_occurred);
                });
            }
        });
    }

    public void setCodeButtonEnabled() {
        // The rule is a plain prefix test: "0049170..." enables the button, and "49170..." or an
        // empty field disables it. The background drawable is swapped together with the enabled
        // state.
        if (!(edt_number.getText().toString().startsWith("01") || edt_number.getText().toString().startsWith("0049"))) {
            btn_registerRequestSms.setEnabled(false);
            btn_registerRequestSms.setBackgroundResource(R.drawable.button_disabled);
        } else {
            btn_registerRequestSms.setEnabled(true);
            btn_registerRequestSms.setBackgroundResource(R.drawable.button_normal);
        }
    }

    private void sms_result(JsonElement result) {
        // isAdded guards against a callback that arrives after the fragment was detached, since
        // the next steps use the activity and its fragment manager.
        if (result == null || !isAdded()) {
            MyLog.d(getClass().getName(), "Kommunikationsfehler");
            return;
        }
        String resultText = JsonHelper.getString(result, "result");
        // Only "ok", "invalid_number" and "limit_reached" lead to a reaction. Any other result
        // text closes the dialog and gives no feedback.
        if (resultText.equals("ok")) {
            RegistrationValues.setNumber(String.valueOf(edt_number.getText()));
            showSMSAuth2Fragment();
        }
        if (resultText.equals("invalid_number")) {
            MailApp.showToast(R.string.register_invalid_number);
        }
        if (resultText.equals("limit_reached")) {
            MailApp.showToast(R.string.too_many_attempts);
        }
    }

    private void showSMSAuth2Fragment() {
        // The new fragment is added, not swapped in, so this fragment stays underneath. The null
        // back-stack entry makes Back return to the number input.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        SMSAuth2Fragment fragment = SMSAuth2Fragment.newInstance();
        String tag = fragment.getClass().getName();
        manager.beginTransaction().
                add(R.id.registration_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    public boolean isTablet(Context context)
    {
        // The mask keeps only the screen-size bits, so both large and extra-large screens count as
        // tablets.
        boolean xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        // An exact match on either size bucket is required, so small, normal and undefined layouts
        // all count as phones.
        return (xLarge || large);
    }
}
