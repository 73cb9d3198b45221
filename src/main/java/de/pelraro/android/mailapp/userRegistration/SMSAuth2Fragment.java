/*
 * Collects the code from four one-digit fields, where focus moves forward as each field is filled.
 * The code is then posted, together with the stored registration values, to the finish endpoint. A
 * second button posts the stored number to the SMS endpoint again. Answers come back through
 * ApiResultListener and are applied with runOnUiThread, but only while the activity still exists
 * and is not finishing.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.databinding.FragmentRegister4Binding;

/**
 * Registration step 4: the four digits of the SMS code, sending the code again, and finishing the
 * registration with the values of the earlier steps (RegistrationValues). After a success the
 * registration closes, and the new address logs in on the login screen.
 */
public class SMSAuth2Fragment extends MailDeFragment {

    private FragmentRegister4Binding binding;
    /**
     * The order of these fields is the order of the digits in the code.
     */
    private EditText[] codeFields;

    public static SMSAuth2Fragment newInstance() {
        return new SMSAuth2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentRegister4Binding.inflate(inflater, container, false);
        codeFields = new EditText[]{binding.edtRegisterCode1, binding.edtRegisterCode2, binding.edtRegisterCode3, binding.edtRegisterCode4};
        // The loop stops one field early because the last field has no next field, so it gets no
        // watcher.
        for (int i = 0; i < codeFields.length - 1; i++) {
            final EditText next = codeFields[i + 1];
            // A typed digit moves on to the next field.
            codeFields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus moves only when the field holds exactly one character; clearing a
                    // field does not move focus back.
                    if (s.length() == 1) {
                        next.requestFocus();
                    }
                }
            });
        }
        binding.buttonRegisterFinish.setOnClickListener(v -> finishRegistration());
        binding.buttonRegisterResendSms.setOnClickListener(v -> resendCode());
        return binding.getRoot();
    }

    private void resendCode() {
        ApiRequest request = new ApiRequest(Constants.REGISTER_SMS_URL, null, null);
        // Resending needs only the number entered in an earlier step.
        request.addParameter("number", RegistrationValues.number);
        request.executeRequest(new ApiResultListener() {
            @Override
            public void onResult(JsonElement result) {
                // The answer can arrive after the screen has gone; in that case nothing is shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // A result other than these three shows no message.
                    String resultText = JsonHelper.getString(result, "result");
                    if (resultText.equals("ok")) {
                        MailApp.showToast(R.string.register_code_sent);
                    } else if (resultText.equals("invalid_number")) {
                        MailApp.showToast(R.string.register_invalid_number);
                    } else if (resultText.equals("limit_reached")) {
                        MailApp.showToast(R.string.too_many_attempts);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void finishRegistration() {
        StringBuilder code = new StringBuilder();
        for (EditText field : codeFields) {
            // trim() drops spaces, so a field holding only a space counts as empty.
            code.append(field.getText().toString().trim());
        }
        // For example, fields "1", "2", "" and "4" give "124", whose length 3 is not 4, so a
        // message is shown and no request is sent.
        if (code.length() != codeFields.length) {
            MailApp.showToast(R.string.register_code_missing);
            return;
        }
        // This stored code is the value read back for the "code" parameter below.
        RegistrationValues.setCode(code.toString());

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.register_progress));
        // The dialog cannot be dismissed by the user; the result and error callbacks close it.
        pd.setCancelable(false);
        pd.show();

        ApiRequest request = new ApiRequest(Constants.REGISTER_FINISH_URL, null, null);
        request.addParameter("prefix", RegistrationValues.prefix);
        request.addParameter("salutation", RegistrationValues.salutation);
        request.addParameter("firstname", RegistrationValues.firstname);
        request.addParameter("lastname", RegistrationValues.lastname);
        request.addParameter("password", RegistrationValues.password);
        request.addParameter("number", RegistrationValues.number);
        request.addParameter("code", RegistrationValues.code);
        request.executeRequest(new ApiResultListener() {
            @Override
            public void onResult(JsonElement result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    // The progress dialog is closed before any result message is shown.
                    pd.cancel();
                    String resultText = JsonHelper.getString(result, "result");
                    if (resultText.equals("ok")) {
                        MailApp.showToast(R.string.register_success);
                        // The stored values are cleared after a success, so a later registration
                        // starts empty, and finishing the activity closes the registration.
                        RegistrationValues.clear();
                        requireActivity().finish();
                    } else if (resultText.equals("invalid_code")) {
                        MailApp.showToast(R.string.register_invalid_code);
                    } else if (resultText.equals("prefix_not_available")) {
                        MailApp.showToast(R.string.email_notify_not_available);
                    } else {
                        // Every other result text, including an unknown one, shows the general
                        // failure message.
                        MailApp.showToast(R.string.register_failed);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // This uses the same guard as onResult: with no live activity, neither the dialog
                // nor the message is handled.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    pd.cancel();
                    MailApp.showToast(R.string.register_failed);
                });
            }
        });
    }
}
