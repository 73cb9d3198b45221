/*
 * Runs the first step of account registration, where the user picks a salutation, enters first and
 * last name, chooses a mail prefix and accepts the terms. Listeners wired in initActions update
 * the shared flags isValid and isComplete and call setEnableRegistration, which decides whether
 * the register button acts. Giving the email field focus first validates the name fields with
 * checkData and then asks the server for prefix suggestions. The prefix is confirmed by the check
 * button (checkMailAvailability) or by matching a suggestion. When the register button's
 * availability reply says the prefix is available, the entered values go into RegistrationValues
 * and the password step is added on top.
 */
package de.pelraro.android.mailapp.userRegistration;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.FragmentRegister1Binding;

import java.util.ArrayList;

/**
 * Registrieren
 * 1. Fenster, Adressdaten
 * organisiert die Klassen zur Erstellung des Accounts
 * stellt die einzelnen Fenster direkt bereit
 */
public class AdressdatenFragment extends MailDeFragment {
    /**
     * Set in onCreateView; every listener reads views through it, so initActions may only run
     * after inflation.
     */
    private FragmentRegister1Binding binding;

    /**
     * Checkboxes of the most recent suggestion reply, replaced as a whole on each successful
     * reply; null until the first one, which is why the email watcher checks for null before
     * looping.
     */
    private ArrayList<CheckBox> cbList;
    /**
     * Progress dialog opened by the check button and cancelled by either callback of
     * checkMailAvailability.
     */
    private ProgressDialog pd;
    /**
     * True only while the current prefix is confirmed, either by a server reply or by matching a
     * suggestion checkbox; every edit of the email field resets it to false first.
     */
    private boolean isValid = false;
    /**
     * Result of the last setEnableRegistration run; the register button's click handler does
     * nothing while it is false.
     */
    private boolean isComplete = false;
    /**
     * Set by the register button until its availability response has been handled.
     */
    private boolean isRegisterClicked = false;

    /**
     * Set only by checkData when the email field gains focus; the name watchers and salutation
     * listeners read them to undo the red marking once the missing input is supplied.
     */
    private boolean salutationError = false;
    private boolean firstNameError = false;
    private boolean lastNameError = false;


    public static AdressdatenFragment newInstance() {
        return new AdressdatenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields survive activity recreation, while the views are
        // inflated again in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Not attached to the container here; the root is returned at the end for the fragment
        // manager to attach.
        binding = FragmentRegister1Binding.inflate(inflater, container, false);

        // The domain label after the prefix field comes from the first of four boolean resources
        // that is true; if none is, the layout's own text stays.
        if (getResources().getBoolean(R.bool.mail_de)) {
            binding.atMail.setText("@pelraro.de");
        } else if (getResources().getBoolean(R.bool.mail_ch)) {
            binding.atMail.setText("@mail.ch");
        } else if (getResources().getBoolean(R.bool.mail_fr)) {
            binding.atMail.setText("@mail.fr");
        } else if (getResources().getBoolean(R.bool.mail_co_uk)) {
            binding.atMail.setText("@mail.co.uk");
        }

        // On large or xlarge screens the bordered form only wraps its content in height; on other
        // screens it fills the parent.
        if (isTablet(requireActivity().getApplicationContext())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            binding.borderFragment.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            binding.borderFragment.setLayoutParams(params);
        }

        // The terms text resource is parsed as HTML so that markup inside it is rendered rather
        // than shown as text.
        String text = MailApp.get(R.string.agb);
        binding.txtAgb.setText(Html.fromHtml(text));


        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must follow the inflate call above, because every listener is attached to views of the
        // binding.
        initActions();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // When the terms fragment tagged "regInfo" is present, it is shown and this form hidden;
        // when a fragment tagged "infoWebView" is present as well, that one is shown over
        // "regInfo". The deepest open info screen is therefore the visible one after resuming.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        Fragment regInfoFragment = fm.findFragmentByTag("regInfo");
        Fragment infoWebViewFragment = fm.findFragmentByTag("infoWebView");

        if (regInfoFragment != null) {
            fm.beginTransaction().show(regInfoFragment).hide(this).commit();
        }

        if (infoWebViewFragment != null && regInfoFragment != null) {
            fm.beginTransaction().show(infoWebViewFragment).hide(regInfoFragment).commit();
        }

        super.onResume();
    }

    /**
     * Attaches every listener of the form; each input change ends in setEnableRegistration so the
     * register button always reflects the current input.
     */
    public void initActions() {
        //Btn Weiter clicked
        binding.btnRegisterStart.setOnClickListener(v -> {
            // Clicks do nothing until setEnableRegistration has marked the form complete, nor
            // while the reply to an earlier click is outstanding.
            if (isComplete && !isRegisterClicked) {
                // The prefix is read at click time; fewer than three characters, for example "ab",
                // only shows a toast and sends no request.
                String prefix = String.valueOf(binding.edtRegisterEmail.getText());
                if (prefix.length() < 3) {
                    MailApp.showToast(R.string.short_email);
                } else {
                    // forward data
                    isRegisterClicked = true;
                    // Same endpoint as checkMailAvailability, so the register button rechecks
                    // availability just before moving on.
                    ApiRequest request = new ApiRequest(Constants.REGISTER_MAIL_AVAILABLE_URL, null, null);
                    request.addParameter("prefix", prefix).executeRequest(new ApiResultListener() {
                        @Override
                        public void onResult(final JsonElement element) {
                            // The reply may come after the activity is gone; the view work is
                            // posted to the UI thread only while the activity is alive.
                            if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                                AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                                    // Checked again inside the posted runnable, since the fragment
                                    // can be detached between posting and running.
                                    if (AdressdatenFragment.this.isAdded()) {
                                        String result = JsonHelper.getString(element, "result");

                                        // The values are read from the views when the response
                                        // arrives, not when the button was pressed. Only an
                                        // available prefix leads on to the password step.
                                        if (isRegisterClicked && result.equals("prefix_available")) {
                                            RegistrationValues.setPrefix(String.valueOf(binding.edtRegisterEmail.getText()));

                                            if (binding.rbRegisterHerr.isChecked()) {
                                                RegistrationValues.setSalutation("Herr");
                                            }
                                            if (binding.rbRegisterFrau.isChecked()) {
                                                RegistrationValues.setSalutation("Frau");
                                            }

                                            RegistrationValues.setFirstname(String.valueOf(binding.edtRegisterVorname.getText()));
                                            RegistrationValues.setLastname(String.valueOf(binding.edtRegisterNachname.getText()));

                                            showPasswordChoiceFragment();
                                        }
                                        // Cleared after every reply, whatever the result, so the
                                        // button works again; a result other than the two handled
                                        // below changes nothing else.
                                        isRegisterClicked = false;
                                        // An available prefix shows the green note and sets
                                        // isValid; setEnableRegistration then recomputes
                                        // isComplete.
                                        if (result.equals("prefix_available")) {
                                            binding.mailAvailable.setVisibility(View.VISIBLE);
                                            binding.mailAvailable.setText(getString(R.string.email_notify_available));
                                            binding.mailAvailable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green));
                                            binding.borderMail.setBackgroundResource(R.drawable.green_border);
                                            isValid = true;
                                            setEnableRegistration();
                                        }

                                        // A taken prefix turns the note and border red and clears
                                        // isValid, which makes isComplete false and disables the
                                        // register button.
                                        if (result.equals("prefix_not_available")) {
                                            binding.mailAvailable.setVisibility(View.VISIBLE);
                                            binding.mailAvailable.setText(getString(R.string.email_notify_not_available));
                                            binding.mailAvailable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
                                            binding.borderMail.setBackgroundResource(R.drawable.red_border);
                                            isValid = false;
                                            setEnableRegistration();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final Throwable throwable) {
                            if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                                AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                                    // Clearing the flag lets the user press the button again after
                                    // a failed request.
                                    isRegisterClicked = false;
                                    MyLog.d(getClass().getName(), "Kommunikationsfehler");
                                    MailApp.showToast(R.string.error_occurred);
                                });
                            }
                        }
                    });
                }
            }
        });

        //Btn AGB anzeigen
        binding.btnAgb.setOnClickListener(view -> showInfoRegistrationFragment());

        //Btn Herr
        binding.rbRegisterHerr.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Once a salutation is chosen after checkData had flagged it missing, the red note is
            // hidden; the flag itself stays set until the next checkData run.
            if (isChecked && salutationError) {
                binding.mailAvailable.setVisibility(View.GONE);
            }
            setEnableRegistration();
        });

        //BtN Frau
        binding.rbRegisterFrau.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && salutationError) {
                binding.mailAvailable.setVisibility(View.GONE);
            }
            setEnableRegistration();
        });

        //Btn AGB akzeptieren
        binding.cbRegisterAgb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling the terms checkbox in either direction recomputes whether the form is
            // complete.
            setEnableRegistration();
        });


        // if Field for eMail is in FocusMode --> ApiRequest suggestions
        binding.edtRegisterEmail.setOnFocusChangeListener((view, hasFocus) -> {
            // checkData may post a focus request to the first faulty input, moving focus away
            // again; suggestions are fetched only when both name fields hold text.
            if (hasFocus) {
                checkData();
                String firstname = String.valueOf(binding.edtRegisterVorname.getText());
                String lastname = String.valueOf(binding.edtRegisterNachname.getText());
                if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname)) {
                    // search for suggestions
                    getSuggestions(firstname, lastname);
                }

            }

        });

        //Vorname
        binding.edtRegisterVorname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty fields use the normal typeface and filled ones bold; typing into a first
                // name that checkData had flagged restores the blue border and hides the note.
                if (s.length() == 0) {
                    binding.edtRegisterVorname.setTypeface(Typeface.DEFAULT);
                } else {
                    if (firstNameError) {
                        binding.edtRegisterVorname.setBackgroundResource(R.drawable.blue_border);
                        binding.mailAvailable.setVisibility(View.GONE);
                    }
                    binding.edtRegisterVorname.setTypeface(Typeface.DEFAULT_BOLD);
                }
                setEnableRegistration();
            }
        });

        //Nachname
        binding.edtRegisterNachname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the first name field, driven by lastNameError.
                if (s.length() == 0) {
                    binding.edtRegisterNachname.setTypeface(Typeface.DEFAULT);
                } else {
                    binding.edtRegisterNachname.setTypeface(Typeface.DEFAULT_BOLD);
                    if (lastNameError) {
                        binding.edtRegisterNachname.setBackgroundResource(R.drawable.blue_border);
                        binding.mailAvailable.setVisibility(View.GONE);
                    }
                }
                setEnableRegistration();
            }
        });


        //Change eMail Field
        binding.edtRegisterEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change of at least three characters starting at position 0 (a setText from a
                // suggestion or a paste) or any deletion (count 0) hides the check button and any
                // availability note. For example, a suggestion click writing "anna.m" gives start
                // 0 and count 6.
                if ((start == 0 && count >= 3) || count == 0) {
                    if (binding.btnCheckEmail.getVisibility() != View.GONE) {
                        binding.btnCheckEmail.setVisibility(View.GONE);
                    }

                    if (binding.mailAvailable.getVisibility() != View.GONE) {
                        binding.mailAvailable.setVisibility(View.GONE);
                        binding.borderMail.setBackgroundResource(R.drawable.blue_border);
                    }
                }

                // Typing after the first position shows the check button and the suggestion list;
                // for example, adding "c" to "ab" gives start 2 and count 1. Typing the very first
                // character (start 0, count 1) matches neither branch.
                if (start >= 1 && count >= 1) {
                    if (binding.btnCheckEmail.getVisibility() == View.GONE) {
                        binding.btnCheckEmail.setVisibility(View.VISIBLE);
                        binding.suggestions.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    binding.edtRegisterEmail.setTypeface(Typeface.DEFAULT);
                } else {
                    binding.edtRegisterEmail.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Cleared on every edit so a confirmation for an earlier prefix never carries over
                // to changed text.
                isValid = false;

                // Each suggestion is compared by the part before "@" with the whole field text;
                // for example, "anna.m" matches a suggestion starting with "anna.m@". A match
                // checks that box and counts as valid without a server check, while every other
                // box is unchecked.
                if (null != cbList) {
                    for (CheckBox cb : cbList) {
                        String cbMailText = cb.getText().toString().split("@")[0];
                        if (s.toString().equals(cbMailText)) {
                            if (binding.btnCheckEmail.getVisibility() != View.GONE) {
                                binding.btnCheckEmail.setVisibility(View.GONE);
                            }
                            if (binding.mailAvailable.getVisibility() != View.GONE) {
                                binding.mailAvailable.setVisibility(View.GONE);
                                binding.borderMail.setBackgroundResource(R.drawable.blue_border);
                            }
                            cb.setChecked(true);
                            isValid = true;
                        } else {
                            cb.setChecked(false);
                        }
                    }
                }

                // With no checkbox checked and a non-empty field, the prefix is unconfirmed, so
                // the check button is offered.
                boolean isEmptyList = true;

                if (cbList != null) {
                    for (CheckBox cb : cbList) {
                        if (cb.isChecked()) {
                            isEmptyList = false;
                        }

                    }
                }

                if (isEmptyList && s.length() > 0) {
                    if (binding.btnCheckEmail.getVisibility() == View.GONE) {
                        binding.btnCheckEmail.setVisibility(View.VISIBLE);
                    }
                }
                setEnableRegistration();
            }
        });


        //Button Verfügbarkeit emailadresse
        binding.btnCheckEmail.setOnClickListener(view -> {
            // Hides the keyboard and clears focus from the three text fields before the check
            // starts.
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(binding.edtRegisterEmail.getWindowToken(), 0);
                }
            }

            // Lose your Focus
            binding.edtRegisterEmail.clearFocus();
            binding.edtRegisterVorname.clearFocus();
            binding.edtRegisterNachname.clearFocus();

            // Not cancelable, so the dialog stays until one of the callbacks of
            // checkMailAvailability cancels it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage(MailApp.get(R.string.check_mail_available_progress));
            pd.setCancelable(false);
            pd.show();
            checkMailAvailability();
        });

    }

    /**
     * Sends both names to the suggestion endpoint and, on a reply, rebuilds the suggestion list as
     * one checkbox row per suggested address.
     */
    private void getSuggestions(final String firstname, final String lastname) {
        ApiRequest request;
        request = new ApiRequest(Constants.SUGGESTION_URL, null, null);
        request.addParameter("firstname", firstname);
        request.addParameter("lastname", lastname);
        request.executeRequest(new ApiResultListener() {
            @Override
            public void onResult(final JsonElement element) {
                if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                    AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                        if (null != element && AdressdatenFragment.this.isAdded()) {
                            // The old rows are removed and a new list is started, so cbList always
                            // holds exactly the checkboxes currently shown.
                            cbList = new ArrayList<>();
                            // Response: suggestions arrays in JSonObject
                            JsonArray sugList = JsonHelper.getArray(element, "suggestions");
                            binding.suggestions.removeAllViews();
                            final View[] sugView = new View[sugList.size()];
                            for (int i = 0; i < sugList.size(); i++) {
                                final String s = sugList.get(i).getAsString();

                                if (AdressdatenFragment.this.getActivity() == null) {
                                    return;
                                }
                                sugView[i] = LayoutInflater.from(requireActivity()).inflate(R.layout.mail_suggestions, binding.suggestions, false);
                                CheckBox suggestedMail = sugView[i].findViewById(R.id.cb_suggestion);
                                suggestedMail.setText(s);
                                binding.suggestions.addView(sugView[i]);
                                cbList.add(suggestedMail);
                                // Writing the local part into the field fires the email watchers,
                                // which already check the matching box and set isValid. The cursor
                                // is put at the end, the keyboard hidden and focus cleared. The
                                // loop then leaves only the clicked box checked, so the
                                // suggestions act as a single choice.
                                suggestedMail.setOnClickListener(view -> {
                                    binding.edtRegisterEmail.setText(s.split("@")[0]);
                                    binding.edtRegisterEmail.setSelection(binding.edtRegisterEmail.getText().length());

                                    // hide Keyboard
                                    if (getActivity() != null) {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(binding.edtRegisterEmail.getWindowToken(), 0);
                                        }
                                    }

                                    // Lose your Focus
                                    binding.edtRegisterEmail.clearFocus();
                                    binding.edtRegisterVorname.clearFocus();
                                    binding.edtRegisterNachname.clearFocus();

                                    for (CheckBox cb : cbList) {
                                        cb.setChecked(suggestedMail == cb);
                                    }

                                    isValid = true;
                                    setEnableRegistration();
                                });
                            }

                            binding.suggestions.setVisibility(View.VISIBLE);
                        } else {
                            // A null reply hides the suggestion list instead of showing stale
                            // rows.
                            binding.suggestions.setVisibility(View.GONE);
                            MyLog.d("Response = ", "error");
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                    AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                        // On a failed request the suggestion list is hidden.
                        binding.suggestions.setVisibility(View.GONE);
                    });
                }

            }
        });

    }

    /**
     * Asks the server whether the current prefix is free; used by the check button, and its reply
     * also completes a pending register click.
     */
    private void checkMailAvailability() {
        String prefix = String.valueOf(binding.edtRegisterEmail.getText());
        ApiRequest request;
        request = new ApiRequest(Constants.REGISTER_MAIL_AVAILABLE_URL, null, null);
        request.addParameter("prefix", prefix).executeRequest(new ApiResultListener() {
            @Override
            public void onResult(final JsonElement element) {
                if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                    AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                        try {
                            // Cancelling is wrapped so that anything thrown there does not stop
                            // the handling below; it runs before the isAdded check, so the dialog
                            // closes even if the fragment is detached.
                            if (pd != null) {
                                pd.cancel();
                            }
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                        }
                        if (AdressdatenFragment.this.isAdded()) {
                            String result = JsonHelper.getString(element, "result");

                            // While a press of the register button is being answered, an available
                            // prefix here also stores the values and opens the password step.
                            if (isRegisterClicked && result.equals("prefix_available")) {
                                RegistrationValues.setPrefix(String.valueOf(binding.edtRegisterEmail.getText()));

                                if (binding.rbRegisterHerr.isChecked()) {
                                    RegistrationValues.setSalutation("Herr");
                                }
                                if (binding.rbRegisterFrau.isChecked()) {
                                    RegistrationValues.setSalutation("Frau");
                                }

                                RegistrationValues.setFirstname(String.valueOf(binding.edtRegisterVorname.getText()));
                                RegistrationValues.setLastname(String.valueOf(binding.edtRegisterNachname.getText()));

                                showPasswordChoiceFragment();
                                // The register button's own reply then opens no second one.
                                isRegisterClicked = false;
                            }

                            // Besides the green note, an available prefix hides the suggestion
                            // list and the check button, since nothing is left to choose or check.
                            if (result.equals("prefix_available")) {
                                binding.suggestions.setVisibility(View.GONE);
                                binding.btnCheckEmail.setVisibility(View.GONE);
                                binding.mailAvailable.setVisibility(View.VISIBLE);
                                binding.mailAvailable.setText(MailApp.get(R.string.email_notify_available));
                                binding.mailAvailable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green));
                                binding.borderMail.setBackgroundResource(R.drawable.green_border);
                                isValid = true;
                                setEnableRegistration();
                            }

                            // A taken prefix turns the note red and clears isValid, disabling the
                            // register button until another prefix is confirmed.
                            if (result.equals("prefix_not_available")) {
                                binding.mailAvailable.setVisibility(View.VISIBLE);
                                binding.mailAvailable.setText(MailApp.get(R.string.email_notify_not_available));
                                binding.mailAvailable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
                                binding.borderMail.setBackgroundResource(R.drawable.red_border);
                                isValid = false;
                                setEnableRegistration();
                            }

                        }
                    });

                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (AdressdatenFragment.this.getActivity() != null && !AdressdatenFragment.this.getActivity().isFinishing()) {
                    AdressdatenFragment.this.getActivity().runOnUiThread(() -> {
                        // On failure only the dialog is closed and the failure logged; isValid and
                        // the notes stay as they were.
                        try {
                            if (pd != null) {
                                pd.cancel();
                            }
                        } catch (Error | Exception e) {
                            e.printStackTrace();
                        }
                        MyLog.d(getClass().getName(), "kommuunikationsfehler");
                    });
                }
            }
        });
    }

    /**
     * Sets the three error flags; a name counts as missing only when empty.
     */
    private void checkData() {
        salutationError = !binding.rbRegisterHerr.isChecked() && !binding.rbRegisterFrau.isChecked();
        firstNameError = !(binding.edtRegisterVorname.getText().length() != 0);
        lastNameError = !(binding.edtRegisterNachname.getText().length() != 0);

        // Focus goes to the first problem in form order: salutation (through the empty focus
        // view), then first name, then last name. post delays the request until the current focus
        // change has finished.
        if (salutationError) {
            binding.emptyFocusView.post(() -> binding.emptyFocusView.requestFocus());
        } else if (firstNameError) {
            binding.edtRegisterVorname.post(() -> binding.edtRegisterVorname.requestFocus());
        } else if (lastNameError) {
            binding.edtRegisterNachname.post(() -> binding.edtRegisterNachname.requestFocus());
        }

        // A missing salutation takes precedence for the message. Otherwise the empty name fields
        // get red borders and the message names what is missing. For example, an empty first name
        // with the last name "Meier" gives a red first-name border and the missing-first-name
        // message.
        if (salutationError || firstNameError || lastNameError) {
            if (salutationError) {
                binding.mailAvailable.setText(getString(R.string.miss_salutation));
            } else {
                if (firstNameError) {
                    binding.edtRegisterVorname.setBackgroundResource(R.drawable.red_border);
                }
                if (lastNameError) {
                    binding.edtRegisterNachname.setBackgroundResource(R.drawable.red_border);
                }
                if (firstNameError && lastNameError) {
                    binding.mailAvailable.setText(getString(R.string.miss_something));
                } else if (firstNameError) {
                    binding.mailAvailable.setText(getString(R.string.miss_firstname));
                } else {
                    binding.mailAvailable.setText(getString(R.string.miss_lastname));
                }
            }

            if (!binding.mailAvailable.isShown()) {
                binding.mailAvailable.setVisibility(View.VISIBLE);
            }
            binding.mailAvailable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red));
            // 16 dp converted to pixels, for example 32 px at density 2.0; top, right and bottom
            // padding become zero.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            binding.edtRegisterVorname.setPadding(padding, 0, 0, 0);
            binding.edtRegisterNachname.setPadding(padding, 0, 0, 0);

        } else {
            // With no errors the note is hidden, which also removes any availability note, and
            // both name borders return to blue.
            if (binding.mailAvailable.isShown()) {
                binding.mailAvailable.setVisibility(View.GONE);
            }
            binding.edtRegisterVorname.setBackgroundResource(R.drawable.blue_border);
            binding.edtRegisterNachname.setBackgroundResource(R.drawable.blue_border);
        }
    }

    // Check if registration is complete and Main Button for step 2 is avaliable
    private void setEnableRegistration() {

        // Complete means a salutation is chosen, both names have at least two characters, the
        // prefix is non-empty and confirmed (isValid), and the terms are accepted. For example,
        // "Al", "Li", a confirmed prefix and the checked box enable the button, while a first name
        // "A" does not.
        if ((binding.rbRegisterFrau.isChecked() || binding.rbRegisterHerr.isChecked()) && !binding.edtRegisterVorname.getText().toString().equals("") && binding.edtRegisterVorname.getText().length() >= 2
                && !binding.edtRegisterNachname.getText().toString().equals("") && binding.edtRegisterNachname.getText().length() >= 2
                && !binding.edtRegisterEmail.getText().toString().equals("") && isValid && binding.cbRegisterAgb.isChecked()) {
            binding.btnRegisterStart.setBackgroundResource(R.drawable.button_normal);
            isComplete = true;
        } else {
            // Without an attached activity nothing changes, so isComplete keeps its previous
            // value.
            if (getActivity() != null) {
                binding.btnRegisterStart.setBackgroundResource(R.drawable.button_disabled);
                isComplete = false;

            }
        }
    }


    /**
     * Adds the terms fragment over this one under the tag "regInfo", which onResume looks for; the
     * back stack entry lets back remove it. If the transaction throws an IllegalStateException,
     * the click has no effect.
     */
    private void showInfoRegistrationFragment() {
        try {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            InfoRegistrationFragment infoRegFragment = InfoRegistrationFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.registration_container, infoRegFragment, "regInfo")
                    .addToBackStack(null)
                    .commit();
        } catch (IllegalStateException e) {
            // transaction not possible in the current fragment state; ignored
        }
    }

    /**
     * Adds the password step over this form, tagged with its class name, with a back stack entry
     * so back returns to this form.
     */
    private void showPasswordChoiceFragment() {
        try {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            PasswordChoiceFragment passwordChoiceFragment = PasswordChoiceFragment.newInstance();
            String TAG_PWCHOICE = passwordChoiceFragment.getClass().getName(); //Tag

            // The availability reply may come after the activity saved its state.
            fm.beginTransaction()
                    .add(R.id.registration_container, passwordChoiceFragment, TAG_PWCHOICE)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // transaction not possible in the current fragment state; ignored
        }
    }

    /**
     * Keeps only the size bits of screenLayout; large and xlarge count as tablets, while small and
     * normal do not.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
