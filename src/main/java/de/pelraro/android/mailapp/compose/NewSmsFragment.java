/*
 * Runs the screen for writing and sending an SMS. It collects recipients as contact bubbles, an
 * optional sender number from a spinner, and the message text. updateInfo recomputes the page
 * count, the characters left, the free SMS count or balance, and the price whenever the text, the
 * recipients, the sender or the account change. It stores avail, price, balance and pages in
 * fields, and sendSMS reads them for its balance check. Sending goes from the menu through
 * checkBubblesBeforeSend and sendSMS to a token refresh, an ApiRequest with a progress dialog, an
 * account refresh and goBack.
 */
package de.pelraro.android.mailapp.compose;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.account.CreditFragment;
import de.pelraro.android.mailapp.account.Me;
import de.pelraro.android.mailapp.account.SmsNumber;
import de.pelraro.android.mailapp.addressbook.ContactsViewModel;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.FragmentNewSmsMmsBinding;
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment;
import de.pelraro.android.mailapp.mailfolder.MailSubFolderFragment;
import de.pelraro.android.mailapp.navigation.NavigationState;
import de.pelraro.android.mailapp.utilities.FileChooseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Instances made by the static factories set firstStart, and share also sets share; an instance
 * made directly through the constructor keeps both false.
 */
public class NewSmsFragment extends MailDeFragment {

    /**
     * The first two keys are read from the fragment arguments in onCreateView; the last two are
     * written in onSaveInstanceState and read back in onCreate and onCreateView.
     */
    private static final String PARAM_TEXT = "NewSmsFragment_message";
    private static final String PARAM_TO = "NewSmsFragment_to";
    private static final String PARAM_WITHSENDER = "NewSmsFragment_withSender";
    private static final String PARAM_SELECTED_SENDER = "NewSmsFragment_selectedSender";
    /**
     * Scoped to this fragment and bound to the layout; its receivers list is the recipient source
     * for both updateInfo and getAddresses.
     */
    private NewSmsViewModel vm;
    /**
     * Scoped to the activity, so its contact data is shared with other fragments of the same
     * activity.
     */
    private ContactsViewModel contactsVm;

    /**
     * True when the spinner is on any position above 0, meaning a sender number is chosen; it
     * switches updateInfo to the premium char, avail and price values.
     */
    private boolean withSender;
    /**
     * The free or premium count last picked by updateInfo; sendSMS only checks the balance when
     * this is 0.
     */
    private int avail;
    /**
     * Price per page in display units, after updateInfo has divided the raw value by 1000.
     */
    private double price;
    /**
     * Account balance in display units, after the same division by 1000.
     */
    private double balance;
    /**
     * Page count from the last updateInfo; it is 0 when the page size is 0.
     */
    int pages;
    /**
     * Makes onResume move focus and show the keyboard once, and only for instances created by a
     * factory method.
     */
    private boolean firstStart;
    /**
     * When true, goBack finishes the whole activity task instead of navigating back inside the
     * app.
     */
    private boolean share;
    /**
     * Handles the progress dialog when sending an SMS.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent send request so that cancelling the progress dialog can cancel it; it
     * stays null until the token refresh callback runs.
     */
    private ApiRequest smsRequest;
    private FragmentNewSmsMmsBinding binding;

    public NewSmsFragment() {
        withSender = false;
    }

    /**
     * Creates an empty composer with no arguments, so onCreateView adds no bubbles and no text.
     */
    public static NewSmsFragment newSMS() {
        NewSmsFragment fragment = new NewSmsFragment();
        fragment.firstStart = true;
        return fragment;
    }

    /**
     * The to value may hold several comma-separated numbers; onCreateView turns each one into a
     * recipient bubble.
     */
    public static NewSmsFragment newSMS(String to) {
        NewSmsFragment fragment = new NewSmsFragment();
        fragment.firstStart = true;
        Bundle args = new Bundle();
        args.putString(PARAM_TO, to);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefills the message text; because share is set, leaving the screen closes the activity
     * task.
     */
    public static NewSmsFragment share(String message) {
        NewSmsFragment fragment = new NewSmsFragment();
        fragment.firstStart = true;
        fragment.share = true;
        Bundle args = new Bundle();
        args.putString(PARAM_TEXT, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses activity scope for the shared contacts and fragment scope for this screen's own
        // state.
        contactsVm = new ViewModelProvider(requireActivity()).get(ContactsViewModel.class);
        vm = new ViewModelProvider(this).get(NewSmsViewModel.class);

        // Recomputes price and counters whenever the receiver list in the view model changes.
        vm.onReceiversChangedAction = this::updateInfo;

        if (savedInstanceState != null) {
            // Only the sender flag is restored here; the spinner position itself is restored in
            // onCreateView after the adapter exists.
            withSender = savedInstanceState.getBoolean(PARAM_WITHSENDER, false);
        }


        // Needed so that onCreateOptionsMenu and onOptionsItemSelected get called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = FragmentNewSmsMmsBinding.inflate(inflater, container, false);
        // Gives the layout's data bindings access to the view model.
        binding.setVm(vm);

        /* spinner */
        final List<String> smsNumbers = new ArrayList<>();
        // "without sender identification" in first line
        smsNumbers.add(MailApp.get(R.string.without_sender_identification));
        // Index 0 is reserved for the no-sender entry. The current account's numbers replace
        // those after it, which is why sender positions are one higher than number indices.
        AccountDetails.observeCurrentAccount().observe(getViewLifecycleOwner(), s -> {
            if (s != null) {
                List<SmsNumber> numbers = AccountDetails.getAccount(s).getMe().getValidSmsNumbers();
                // Removes the previous account's numbers but keeps the no-sender entry at index 0,
                // so switching accounts does not pile up numbers.
                smsNumbers.subList(1, smsNumbers.size()).clear();
                for (SmsNumber number : numbers) {
                    smsNumbers.add(number.getNumber());
                }
                // The new account can have different prices and availability, so the display is
                // recomputed.
                updateInfo();
            }
        });
        // The adapter is built on the same smsNumbers list that the account observer edits.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getLifecycleActivity(), R.layout.bubble_spinner_textview,
                smsNumbers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.newSmsMmsSender.setAdapter(adapter);
        // if the Fragment gets recreated - restore the selected item
        if (savedInstanceState != null) {
            // Falls back to position 0, the no-sender entry. A saved position is skipped when the
            // adapter does not hold it; for example, position 2 with a count of 1 is ignored.
            final int selectedItem = savedInstanceState.getInt(PARAM_SELECTED_SENDER, 0);
            if (adapter.getCount() > selectedItem) {
                binding.newSmsMmsSender.setSelection(selectedItem);
            }
        }

        // get all contact data and set them as recipient suggestions
        contactsVm.getSmsContacts().observe(getViewLifecycleOwner(), contactBubblesMap -> {
            // Each emission rebuilds the suggestion adapter from the map's values, so the
            // suggestions always match the latest contact map.
            final ArrayList<ContactBubble> smsContactBubbles = new ArrayList<>(contactBubblesMap.values());

            ContactsAdapter contactsAdapter = new ContactsAdapter(requireActivity(),
                    smsContactBubbles);

            // Suggestions appear from the first typed character, and the field is set to
            // mobile-number input.
            binding.newSmsMmsReceivers.setThreshold(1);
            binding.newSmsMmsReceivers.setDataTypeMobile();
            binding.newSmsMmsReceivers.setAdapter(contactsAdapter);
        });

        /* show 0 price in every country */
        if (getResources().getBoolean(R.bool.mail_de)) { // Germany --> €
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€",
                    0.00)));
        } else if (getResources().getBoolean(R.bool.mail_ch)) {  // Switzerland --> Fr
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2fFr",
                    0.000)));
        } else if (getResources().getBoolean(R.bool.mail_fr)) {  // France --> €
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€",
                    0.000)));
        } else if (getResources().getBoolean(R.bool.mail_co_uk)) { // UK --> £
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "£%.2f",
                    0.000)));
        }

        // listener when credit link pressed
        binding.creditsReloadLayout.setOnClickListener(v -> {
            MyLog.d("NewSmsFragment", "creditsReloadLayout clicked");
            // check if network available
            if (!MailApp.isNetworkAvailable()) {
                MailApp.showNoConnectionDialog(getLifecycleActivity());
            } else {
                InputMethodManager imm;
                if (getLifecycleActivity() != null && getLifecycleActivity().getCurrentFocus() != null) {
                    imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getLifecycleActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // gotoCreditFragment
                nav.gotoCreditFragment();
            }
        });

        // listener when text area pressed
        binding.smsScrolltextAreaLayout.setOnClickListener(v -> {
            MyLog.d("NewSmsFragment", "smsScrolltextAreaLayout clicked");
            binding.newSmsMmsText.requestFocus();
            binding.newSmsMmsText.postDelayed
                    (() -> {
                        if (getLifecycleActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(binding.newSmsMmsText, 0);
                            }
                        }
                    }, 200);

        });

        // text change listener => calculates number of remaining chars.
        binding.newSmsMmsText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not yet needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit of the message recomputes characters left, pages and price.
                updateInfo();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // not yet needed
            }
        });

        // scroll down if new line needed, when edit text fills whole screen
        binding.newSmsMmsText.setOnKeyListener((v, keyCode, event) -> {

            // Holds the line index of the last text offset and of the cursor; getSelectionStart
            // returns -1 when there is no cursor, and getLine passes that -1 on.
            int fullLines = getLine(binding.newSmsMmsText.getText().length());
            int currentLine = getLine(binding.newSmsMmsText.getSelectionStart());

            // Despite its name, this only checks that neither lookup returned -1.
            boolean isCursorAtEnd = (fullLines != -1 && currentLine != -1);
            boolean isMoreThanOneLine = ((fullLines - 1) > 0);
            boolean isAtEnd = currentLine >= fullLines - 1;

            // Enter pressed at the end of multi-line text scrolls the scroll view down to the
            // bottom of the line measured before the key. The scroll is posted so it runs after
            // the key event has been handled.
            if (isCursorAtEnd && isMoreThanOneLine && isAtEnd && keyCode == KeyEvent.KEYCODE_ENTER) {
                //noinspection Convert2Lambda
                binding.scrollView.post(new Runnable() {
                    public void run() {
                        int pos = binding.newSmsMmsText.getLayout().getLineBottom(fullLines);
                        binding.scrollView.scrollTo(0, pos);
                    }
                });
            }
            // Returning false lets the text field still process the key, so Enter still inserts
            // its line break.
            return false;
        });


        // text change listener for receivers => calculates number of remaining chars  => happens when bubbles are inserted
        binding.newSmsMmsReceivers.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not yet needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not yet needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after bubbles are added or removed, so the price can reflect the new
                // recipient count.
                updateInfo();
            }
        });


        // spinner listener
        binding.newSmsMmsSender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Position 0 is the no-sender entry, and every higher position is one of the
                // account's numbers.
                withSender = binding.newSmsMmsSender.getSelectedItemPosition() > 0;
                updateInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // expand
        binding.newSmsMmsReceivers.expand();

        Bundle args = getArguments();

        if (args != null) {
            // Each comma-separated entry of PARAM_TO becomes one bubble; a missing PARAM_TO gives
            // "", which adds none.
            setBubbles(binding.newSmsMmsReceivers, args.getString(PARAM_TO, "")
                    .replace(",", ", "));

            if (args.containsKey(PARAM_TEXT)) {
                // Fills in the shared text passed by share().
                binding.newSmsMmsText.setText(args.getString(PARAM_TEXT));
            }
        }


        // return inflated views
        return binding.getRoot();
    }

    /**
     * Inflates the menu for a new SMS.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, so only the items from sms_new are shown.
        menu.clear();
        inflater.inflate(R.menu.sms_new, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handle the menu item clicks in the toolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard before any menu item is handled, including the items passed to the
        // superclass.
        if (getLifecycleActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getLifecycleActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        switch (item.getItemId()) {
            case R.id.menu_btn_new_sms_send:
                MyLog.d("NewSmsFragment", "menu menu_btn_new_sms_send clicked");
                // check if network available
                if (!MailApp.isNetworkAvailable()) {
                    MailApp.showNoConnectionDialog(getLifecycleActivity());
                } else {
                    // Any text still unconverted in the bubble field is turned into a recipient
                    // before sending.
                    checkBubblesBeforeSend();
                }
                return true;

            case R.id.menu_btn_new_sms_delete:
                MyLog.d("NewSmsFragment", "menu menu_btn_new_sms_delete clicked");
                // Either closes the screen at once or asks first, depending on whether anything
                // was entered.
                deleteSMS();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Navigation calls happen only while the fragment is attached to an activity.
        if (getLifecycleActivity() != null) {
            // make sure there is a main container (dual layout could have hidden it)
            nav.forceMainContainer();
            nav.hideAdContainer();
            nav.setTitle(getResources().getString(R.string.title_new_sms));
            nav.setCurrentMailTitleVisible();

            // Cleared after the first use, so later resumes, including the direct call from
            // deleteSMS, do not move the focus again.
            if (firstStart) {
                setFocusOnEmptyEditText();
                firstStart = false;
            }
        }
    }

    /**
     * set the focus on an empty edit text field
     * gets called in onResume() method, when the layout was created
     */
    private void setFocusOnEmptyEditText() {
        // Without recipients the focus goes to the recipient field; otherwise, as after
        // newSMS(to), it goes to the message text. In both cases the keyboard is shown after 200
        // ms.
        if (binding.newSmsMmsReceivers.getObjects().isEmpty()) {
            binding.newSmsMmsReceivers.requestFocus();
            binding.newSmsMmsReceivers.postDelayed
                    (() -> {
                        if (getLifecycleActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(binding.newSmsMmsReceivers, 0);
                            }
                        }
                    }, 200);
        } else {
            binding.newSmsMmsText.requestFocus();
            binding.newSmsMmsText.postDelayed
                    (() -> {
                        if (getLifecycleActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getLifecycleActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.showSoftInput(binding.newSmsMmsText, 0);
                        }
                    }, 200);
        }
    }


    /** Method is called when 'delete' is clicked in options menu.
     * When no 'to' or sms' text is set, just close the fragment.
     * When 'to' or sms' text is set, ask user for options.
     */
    public void deleteSMS() {
        // close keyboard
        if (requireActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }

        /*
         * when 'delete' is pressed while the credits view is showing,
         * then return to this fragment.
         * Don't leave the fragment.
         */
        String tagcredit = CreditFragment.class.getName();
        // Looks up the credit screen by its class-name tag to see whether it is on top of this
        // composer.
        CreditFragment creditFragment = (CreditFragment) getLifecycleActivity().getSupportFragmentManager()
                .findFragmentByTag(tagcredit);

        if (creditFragment != null) {
            // creditFragment is already showing, so we should go back to NewSmsFragment
            getLifecycleActivity().getSupportFragmentManager().popBackStackImmediate();
            onResume();
            return;
        }

        // Leaves without a prompt only when both the recipient field and the message field are
        // empty.
        boolean noText = binding.newSmsMmsReceivers.getText().length() <= 0
                && binding.newSmsMmsText.getText().length() <= 0;

        if (noText) {
            goBack();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setTitle(MailApp.get(R.string.discard_sms_dialog_title));
            builder.setMessage(MailApp.get(R.string.discard_sms_dialog_message));
            // Yes discards and leaves, and No just closes the dialog. The dialog cannot be
            // dismissed with back, so the user has to choose.
            builder.setPositiveButton(MailApp.get(R.string.yes), (dialog, which) -> goBack());
            builder.setNegativeButton(MailApp.get(R.string.no), null);
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the sender flag and spinner position so that onCreate and onCreateView can restore
        // them.
        bundle.putBoolean(PARAM_WITHSENDER, withSender);

        if (binding.newSmsMmsSender != null) {
            bundle.putInt(PARAM_SELECTED_SENDER, binding.newSmsMmsSender.getSelectedItemPosition());
        }
    }


    /**
     * get number of visible line for character a
     *
     * @param a - character in interest
     */
    private int getLine(int a) {
        int result = -1;
        Layout layout = binding.newSmsMmsText.getLayout();
        if (a != -1) {
            result = layout.getLineForOffset(a);
        }
        return result;
    }

    /**
     * Splits on commas and adds one bubble per part, using the part as both values of the
     * ContactBubble; an empty string adds nothing.
     */
    private void setBubbles(BubbleTextView aTextView, String aString) {
        if (aString.equals("")) {
            return;
        }
        String numbers[] = aString.split(",");
        for (String number : numbers) {
            aTextView.addObject(new ContactBubble(number, number, false, true));
        }
    }

    /**
     * updates the information in the layout about the price, number of sms characters and available
     * free sms.
     */
    private void updateInfo() {
        double priceSum;
        int smsFree,
                smsPremium,
                smsChars,
                proChars;

        // Without Me data for the selected account the views keep their current text.
        Me me = AccountDetails.getSelectedAccount().getMe();
        if (me == null) {
            return;
        }

        // The counts and prices come as strings and are parsed with Integer.parseInt, which throws
        // NumberFormatException on a non-numeric value.
        smsChars = Integer.parseInt(me.getSMS().getChars());
        proChars = Integer.parseInt(me.getPro().getChars());
        smsFree = Integer.parseInt(me.getSMS().getAvail());
        smsPremium = Integer.parseInt(me.getPro().getAvail());

        // Raw values are divided by 1000, so a raw price of 95 becomes 0.095 and a raw balance of
        // 2500 becomes 2.5.
        double smsFreePrice = Integer.parseInt(me.getSMS().getPrice()) / 1000.0;
        double smsPremiumPrice = Integer.parseInt(me.getPro().getPrice()) / 1000.0;

        balance = Double.parseDouble(me.getBalance()) / 1000.0;

        // characters per page depend on whether a sender identification is used
        int pageChars;
        // With a sender, the premium count, price and page size are used; without one, the free
        // values are used.
        if (withSender) {
            avail = smsPremium;
            price = smsPremiumPrice;
            pageChars = proChars;
        } else {
            avail = smsFree;
            price = smsFreePrice;
            pageChars = smsChars;
        }

        int textLength = binding.newSmsMmsText.getText().length();

        // calculation of missing characters for the next page counter.
        int modulo;
        // A page size of 0 would divide by zero, so in that case modulo, missing chars and pages
        // all stay 0.
        if (pageChars == 0) {
            modulo = 0;
        } else {
            modulo = textLength % pageChars;
        }

        int missingCharsTemp = 0;
        // Counts the characters left until the current page is full. With pageChars 160, length 0
        // gives 160, 150 gives 10, 160 gives 0 because it is exactly one full page, and 170 gives
        // 150.
        if (pageChars != 0 && (textLength / pageChars < 1 || modulo != 0)) {
            missingCharsTemp = pageChars - modulo;
        }

        // With pageChars 160, 160 chars give 1 page, 161 chars give 2 and 321 chars give 3 pages.
        // Empty text still counts as one page.
        pages = 0;
        if (pageChars != 0) {
            pages = Math.max(1, (textLength + pageChars - 1) / pageChars);
        }

        binding.smsNumCharsPages.setText(MailApp.get(R.string.sms_char_page_counter, missingCharsTemp, pages));

        /*
         * This part is showing the number of free sms left when a free sms can be sent
         * (no sender identification, at most one receiver, text fits into one sms).
         * Otherwise the balance is shown and the price is calculated.
         */

        if (avail != 0 && !withSender && !(vm.receivers.size() > 1) && !(textLength > smsChars)) {
            binding.smsAvailable.setText(MailApp.get(R.string.sms_available, avail));
            priceSum = 0f;
        } else {

            // else show balance
            if (getResources().getBoolean(R.bool.mail_de)) { // Germany --> €
                binding.smsAvailable.setText(MailApp.get(R.string.balance, String.format(Locale.getDefault(),
                        "%.2f€", balance)));
            } else if (getResources().getBoolean(R.bool.mail_ch)) { // Switzerland --> Fr
                binding.smsAvailable.setText(MailApp.get(R.string.balance, String.format(Locale.getDefault(),
                        "%.2fFr", balance)));
            } else if (getResources().getBoolean(R.bool.mail_fr)) { // France --> €
                binding.smsAvailable.setText(MailApp.get(R.string.balance, String.format(Locale.getDefault(),
                        "%.2f€", balance)));
            } else if (getResources().getBoolean(R.bool.mail_co_uk)) { // UK --> £
                binding.smsAvailable.setText(MailApp.get(R.string.balance, String.format(Locale.getDefault(),
                        "£%.2f", balance)));
            }
            // Total cost is the per-page price times pages times receivers; for example, 0.095 × 2
            // pages × 3 receivers = 0.57.
            priceSum = price * pages * vm.receivers.size();
        }

        // The region flags are checked in the same order as above, and the first match picks the
        // currency format.
        if (getResources().getBoolean(R.bool.mail_de)) { // Germany --> €
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(),
                    "%.2f€", priceSum)));
        } else if (getResources().getBoolean(R.bool.mail_ch)) { // Switzerland --> Fr
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(),
                    "%.2fFr", priceSum)));
        } else if (getResources().getBoolean(R.bool.mail_fr)) { // France --> €
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(),
                    "%.2f€", priceSum)));
        } else if (getResources().getBoolean(R.bool.mail_co_uk)) { // UK --> £
            binding.smsPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(),
                    "£%.2f", priceSum)));
        }

    }

    /**
     * If the focused bubble view still contains text, convert it into bubbles first
     * and send afterwards, otherwise send directly.
     */
    private void checkBubblesBeforeSend() {

        // Only a focused BubbleTextView can still hold typed text that is not yet a bubble.
        View view = getLifecycleActivity().getCurrentFocus();
        if (view != null && view instanceof BubbleTextView) {
            BubbleTextView editText = (BubbleTextView) view;
            // Commas are removed and the text trimmed, so separators or spaces alone do not delay
            // sending.
            String text = editText.getText().toString().replaceAll(",", "").trim();
            if (text.isEmpty()) {
                sendSMS();
            } else {
                // The listener removes itself on its first call, so later bubble changes do not
                // send the SMS again.
                editText.setTokenListener(bubbles -> {
                    editText.setTokenListener(null);
                    sendSMS();
                });
                // Converting the leftover text fires the token listener, which then sends.
                editText.checkBubbles();
            }
        } else {
            sendSMS();
        }
    }

    /**
     * Call API to send SMS.
     */
    private void sendSMS() {
        // Check if there are duplicate receivers or invalid numbers in list
        if (binding.newSmsMmsReceivers.hasDuplicateOrInvalidMobileNumbers()) {
            MailApp.showToast(R.string.invalid_receipent_number);
            return;
        }

        // Check if there is enough balance for sending the SMS
        if (avail == 0 && price * pages > balance) {
            MailApp.showToast(R.string.insufficient_balance);
            return;
        }

        // Moves the position down by one to drop the no-sender entry, so no sender sends "-1" and
        // the first number sends "0".
        String senderIndex = String.valueOf(binding.newSmsMmsSender.getSelectedItemPosition() - 1);
        String receivers = getAddresses();

        // check if recipient is set
        if (receivers.equals("")) {
            MailApp.showToast(R.string.empty_receipent);
            return;
        }

        String smsText = String.valueOf(binding.newSmsMmsText.getText());

        // check if sms text is set
        if (smsText.equals("")) {
            MailApp.showToast(R.string.missing_sms_text);
            return;
        }

        // The account is captured before the asynchronous refresh, so the success path refreshes
        // this account's Me data.
        final Account account = AccountDetails.getSelectedAccount();
        showProgressDialog(MailApp.get(R.string.sms_send_progress));

        // The request is built inside the callback using the refreshed account and its tokens; the
        // callback is a Kotlin function, so it returns Unit.INSTANCE.
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, refreshedAccount -> {
            ApiRequest request = new ApiRequest(Constants.MESSAGE_SEND_SMS,
                    refreshedAccount, refreshedAccount.getTokens());
            smsRequest = request;
            // Appends the reported percentage to the progress message, replacing the " 0%" set in
            // showProgressDialog.
            request.setProgressListener(progress -> {
                this.progressDialog.setMessage(MailApp.get(R.string.sms_send_progress) +
                        " " + progress + "%");
            });

            /*
             * add parameters to the request
             */
            request.addParameter("from", senderIndex);
            request.addParameter("receivers", receivers);
            request.addParameter("text", smsText);
            request.addParameter("sendtimestamp", "");

            /*
             * add callback when send action is done
             */
            request.executeRequest(new ApiResultListener() {
                @Override
                public void onResult(JsonElement result) {
                    // The result can arrive after the screen is gone; in that case it is dropped
                    // without touching any views.
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        boolean isSuccess = JsonHelper.getString(result, "result").equals("ok");
                        if (isSuccess) {
                            final boolean updateCredits = false;
                            // On success the account's Me data is refreshed first, and only after
                            // that is the dialog closed, the success toast shown and the screen
                            // left.
                            updateAccountMe(requireActivity(), account, updateCredits, updatedAccount -> {
                                cancelProgressDialog();
                                MailApp.showToast(R.string.sms_send_succes);
                                // jump back to list
                                goBack();
                            });
                        } else {
                            cancelProgressDialog();
                            if (JsonHelper.has(result, "error")) {
                                // message_too_long and not_enough_money show one toast each and
                                // return. empty_phone_number shows its toast, falls through to the
                                // invalid-number toast, and then also shows send_error. Unknown
                                // codes show only send_error. A result with no error key shows no
                                // toast.
                                switch (JsonHelper.getString(result, "error")) {
                                    case "message_too_long":
                                        MailApp.showToast(R.string.message_too_long);
                                        return;
                                    case "not_enough_money":
                                        MailApp.showToast(R.string.insufficient_balance);
                                        return;
                                    case "empty_phone_number":
                                        MailApp.showToast(R.string.empty_receipent);
                                        //$FALL-THROUGH$
                                    case "no_valid_phone_number":
                                        MailApp.showToast(R.string.empty_or_invalid_sms_number);
                                        break;
                                    default:
                                        break;
                                }
                                MailApp.showToast(R.string.send_error);
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
                        return;
                    }
                    getLifecycleActivity().runOnUiThread(() -> {
                        cancelProgressDialog();
                        // A throwable whose message is "canceled" closes the dialog without an
                        // error toast.
                        if (!"canceled".equals(throwable.getMessage())) {
                            MailApp.showToast(R.string.send_error);
                        }
                    });
                }
            });


            return Unit.INSTANCE;
        });
    }


    /**
     * Displays a cancelable progress dialog while the SMS is sent.
     * Cancelling the dialog cancels the running request.
     *
     * @param message to be displayed in the progress dialog
     */
    private void showProgressDialog(String message) {
        try {
            // Any exception while building or showing the dialog is swallowed, so the send goes on
            // without a visible dialog.
            progressDialog = MailApp.getInstance()
                    .getProgressDialog(requireActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog can be closed with back but not by tapping outside it.
            progressDialog.setCancelable(true);
            progressDialog.setMessage(message + " 0%");
            // A cancel before the token refresh callback has stored smsRequest finds it null and
            // cancels nothing.
            progressDialog.setOnCancelListener(dialog -> {
                if (smsRequest != null)
                    smsRequest.cancel();
            });
            progressDialog.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Hide and cancel the progress dialog if it's visible.
     */
    final void cancelProgressDialog() {
        try {
            // The null check and the reset make repeated calls harmless. cancel() also runs the
            // cancel listener set in showProgressDialog, so smsRequest.cancel() is called here as
            // well.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Iterates through the list of receivers and concatenates them into a single recipients String that is divided by ';'.
     *
     * @return receivers as a single String (divided by ';').
     */
    private String getAddresses() {
        // Joins each receiver's clearedData with ";", so receivers a and b become "a;b"; an empty
        // list gives "", which sendSMS rejects.
        List<ContactBubble> receivers = vm.receivers;
        List<String> singleReceiverClearedData = new ArrayList<>();
        if (receivers.isEmpty()) return "";

        for (ContactBubble receiver : receivers) {
            singleReceiverClearedData.add(receiver.clearedData);
        }
        return TextUtils.join(";", singleReceiverClearedData);
    }

    /**
     * goes back to the Folder
     */
    final void goBack() {
        // In share mode the intent action is set to ACTION_MAIN and the activity task is finished
        // and removed.
        if (share) {
            requireActivity().getIntent().setAction(Intent.ACTION_MAIN);
            requireActivity().finishAndRemoveTask();
        } else {
            FragmentManager fm = nav.fm;

            // In the folder state it reloads the folder list, if it is present, and shows the
            // navigation container before going back.
            if (nav.getNavigationState() == NavigationState.MAILFOLDER) {
                MailFolderFragment folderList = (MailFolderFragment) fm.findFragmentByTag
                        (MailFolderFragment.TAG);
                if (folderList != null)
                    folderList.initData();
                nav.setNavContainerVisible();
            }

            // In the sub-new-action state it shows the navigation container and resumes the
            // sub-folder fragment, if found, directly.
            if (nav.getNavigationState() == NavigationState.SUB_NEW_ACTION) {
                MailSubFolderFragment subFolderFragment = (MailSubFolderFragment) fm.findFragmentByTag
                        (MailSubFolderFragment.class.getName());
                nav.setNavContainerVisible();
                if (subFolderFragment != null)
                    subFolderFragment.onResume();
            }

            // The state is read before nav.back runs; the back icon is shown only when that state
            // is MAILDETAILS.
            boolean showIcon = nav.getNavigationState() == NavigationState.MAILDETAILS;
            nav.showBackIconInToolbar(showIcon);
            nav.back.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int aRequestCode, String aPermissions[], int[] aGrantResults) {
        super.onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults);

        // do just if request was granted
        if (aGrantResults.length > 0 && aGrantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (aRequestCode == FileChooseDialog.REQUESTCODE_OPEN_PHOTO) {
                // user requests to add images - required permission granted, so continue
                FileChooseDialog.openFoto(this, nav);
            }
        }
        // else do nothing, no permission => no chooser
    }
}
