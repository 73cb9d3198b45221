/*
 * Composes and sends a fax: the fragment gathers receiver numbers as bubbles, a free text, a
 * sender number and one attachment, and keeps a price label up to date against the account's free
 * faxes or balance. The attachment is either a local file copied into app storage or an online
 * storage file referenced by id. The factory methods put the starting receivers, text or file into
 * arguments or fields. onCreate restores attachment state, and onCreateView binds the view and
 * runs initActions and then initData. Changes to text, receivers, attachment or account call
 * updateInfo, which recomputes price and faxAvail. sendFax checks those values, posts the request
 * after a token refresh, and on success refreshes the account and leaves through goBack.
 */
package de.pelraro.android.mailapp.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.account.CreditFragment;
import de.pelraro.android.mailapp.account.Me;
import de.pelraro.android.mailapp.addressbook.ContactsViewModel;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiRequestDownload;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.FileHelper;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.FragmentNewFaxBinding;
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment;
import de.pelraro.android.mailapp.mailfolder.MailSubFolderFragment;
import de.pelraro.android.mailapp.navigation.NavigationState;
import de.pelraro.android.mailapp.utilities.BitmapWorkerTask;
import de.pelraro.android.mailapp.utilities.FileChooseDialog;
import de.pelraro.android.mailapp.utilities.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;

/**
 * Fragment for creating a new Fax
 * 
 */
public class NewFaxFragment extends MailDeFragment {
    /**
     * Keys for arguments and saved state; PARAM_FILEPATH is only written to saved state, the other
     * three only to arguments.
     */
    private static final String PARAM_TEXT = "NewFaxFragment_message";
    private static final String PARAM_LOCAL_FILE = "NewFaxFragment_localFile";
    private static final String PARAM_FILEPATH = "NewFaxFragment_file_path";
    private static final String PARAM_TO = "NewFaxFragment_to";

	/**
	 * Set only by the share factories; it makes goBack finish the whole task instead of stepping
	 * back in app navigation.
	 */
	private boolean share;
	private FragmentNewFaxBinding binding;
	private ProgressDialog progressDialog;
	/**
	 * Both in currency units after updateInfo divides the account values by 1000; price stays 0
	 * while free faxes remain.
	 */
	private double price;
	private double balance;
	/**
	 * Free faxes left, parsed in updateInfo; 0 switches pricing to the balance and lets sendFax
	 * refuse when price exceeds balance.
	 */
	private int faxAvail;
	private String onlineStorageFileId = null;
	/**
	 * Holds either the local attachment or the temporary download used as a preview for an online
	 * storage file, so sendFax uploads it only when uploadFile is set.
	 */
	private File file;
	/**
	 * The two flags pick what sendFax attaches: addFile sets uploadFile and clears
	 * onlineStorageFile, the storage picker does the reverse, and deleting the attachment clears
	 * both.
	 */
	private boolean uploadFile = false;
	private boolean onlineStorageFile = false;
	/**
	 * Taken from the activity, so the fax contact list is shared with other fragments of that
	 * activity; vm below is scoped to this fragment and holds the receivers that sendFax reads.
	 */
	private ContactsViewModel contactsVm;
	private NewFaxViewModel vm;

	/**
	 * One-shot flag for onResume's focus handling; only the factories set it, so a recreated
	 * fragment does not move focus again.
	 */
	private boolean firstStart;

	/**
	 * The system recreates fragments through this constructor. Only the arguments Bundle and saved
	 * state carry over, so fields set by the factories below (firstStart, share) reset to
	 * defaults; onlineStorageFileId comes back from the saved state.
	 */
	public NewFaxFragment() {
	}

	/**
	 * Create instance
	 * 
	 */
	public static NewFaxFragment newInstance() {
		// No arguments are set, so initData only expands the receiver view.
		NewFaxFragment fragment = new NewFaxFragment();
		fragment.firstStart = true;
		return fragment;
	}

    /**
     * Create instance for sharing a text
     *
     */
    public static NewFaxFragment share(String text) {
        // The text goes to arguments and is put into the text field by initData.
        NewFaxFragment fragment = new NewFaxFragment();
        fragment.firstStart = true;
        fragment.share = true;
        Bundle args = new Bundle();
        args.putString(PARAM_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create instance for sharing a local file
     *
     */
    public static NewFaxFragment shareFile(String localFile) {
        // The path goes to arguments; initData turns it into a File and passes it through
        // addFile's size checks.
        NewFaxFragment fragment = new NewFaxFragment();
        fragment.firstStart = true;
        fragment.share = true;
        Bundle args = new Bundle();
        args.putString(PARAM_LOCAL_FILE, localFile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
	 * Request a new fax
	 * 
	 * @param to comma separated receiver numbers
	 */
	public static NewFaxFragment newFax(String to) {
		// initData replaces each comma with comma plus space and then splits on commas, giving one
		// bubble per number.
		NewFaxFragment f = new NewFaxFragment();
		f.firstStart = true;
		Bundle args = new Bundle();
		args.putString(PARAM_TO, to);
		f.setArguments(args);
		return f;
	}

	/*
	 * Send from online storage to fax user(s)
	 */
	public static NewFaxFragment sendOnlineStorageFile(String onlineStorageFileId, String filename) {
		// Only the file name goes into arguments, where initData reads it for the preview
		// download; the id and flag are plain fields and survive recreation only through
		// onSaveInstanceState.
		NewFaxFragment newFaxFragment = new NewFaxFragment();
		newFaxFragment.firstStart = true;

		Bundle arguments = new Bundle();
		newFaxFragment.onlineStorageFileId = onlineStorageFileId;
		newFaxFragment.onlineStorageFile = true;
		arguments.putString("fileName", filename);
		newFaxFragment.setArguments(arguments);

		return newFaxFragment;
	}

	/*
	 * Send from online storage to fax user(s)
	 */
	public static NewFaxFragment sendOnlineStorageFile(String onlineStorageFileId, File file) {
		// The file is already present, so onCreateView shows its preview directly and initData
		// skips the download.
		NewFaxFragment newFaxFragment = new NewFaxFragment();
		newFaxFragment.firstStart = true;

		Bundle arguments = new Bundle();
		newFaxFragment.onlineStorageFileId = onlineStorageFileId;
		newFaxFragment.onlineStorageFile = true;
		newFaxFragment.file = file;
		newFaxFragment.setArguments(arguments);

		return newFaxFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contactsVm = new ViewModelProvider(requireActivity()).get(ContactsViewModel.class);
		vm = new ViewModelProvider(this).get(NewFaxViewModel.class);

		// Without saved state these fields keep what the factory set; the factory fields
		// firstStart and share are not saved.
		if (savedInstanceState != null) {
			// Restores the attachment path, the online storage file id and both attachment flags
			// saved in onSaveInstanceState.
			if (savedInstanceState.containsKey(PARAM_FILEPATH) && savedInstanceState.getString(PARAM_FILEPATH) != null) {
				file = new File(savedInstanceState.getString(PARAM_FILEPATH));
			}
			onlineStorageFile = savedInstanceState.getBoolean("onlineStorageFile");
			onlineStorageFileId = savedInstanceState.getString("onlineStorageFileId");
			uploadFile = savedInstanceState.getBoolean("uploadFile");
		}

		setHasOptionsMenu(true); // Enable ActionBar option/menu items
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate and bind view
		binding = FragmentNewFaxBinding.inflate(inflater, container, false);

		// sendFax takes receivers from vm.receivers while updateInfo reads getObjects() of the
		// view; this line hands that list to the view.
		binding.setVm(vm);
		binding.newFaxReceivers.setObjects(binding.getVm().receivers);

		// The adapter is rebuilt from the map's values on each change of the fax contacts, on the
		// UI thread, and only while the fragment is attached.
		contactsVm.getFaxContacts().observe(getViewLifecycleOwner(), data -> {
			if(getLifecycleActivity() != null) {
				getLifecycleActivity().runOnUiThread(() -> {
					ArrayList list = new ArrayList<>(data.values());
					ContactsAdapter adapter = new ContactsAdapter(getLifecycleActivity(), list);
					binding.newFaxReceivers.setAdapter(adapter);
				});
			}
		});

		binding.newFaxReceivers.setThreshold(1);
		binding.newFaxReceivers.requestFocus();
		binding.newFaxReceivers.setDataTypeFax();

		// A missing number or the literal text "null" leaves the sender empty, which sendFax
		// refuses with a toast.
		String senderNumber = AccountDetails.getSelectedAccount().getMe().getFaxNumber();

		if (!TextUtils.isEmpty(senderNumber) && !senderNumber.equals("null")) {
			binding.newFaxSender.setText(senderNumber);
		} else {
			binding.newFaxSender.setText("");
		}

		// Runs before the lines below set the price label to zero; the listeners and observers
		// registered next call updateInfo again when text, receivers, attachment or account
		// change.
		updateInfo();

        if (file != null) {
            showPreviewImage();
        }

        if (getResources().getBoolean(R.bool.mail_de))
            binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€", 0.0)));
        else if (getResources().getBoolean(R.bool.mail_ch))
            binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2fFr", 0.0)));
        else if (getResources().getBoolean(R.bool.mail_fr))
            binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€", 0.0)));
        else if (getResources().getBoolean(R.bool.mail_co_uk))
            binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "£%.2f", 0.0)));

        // The listeners come first so that text set by initData fires afterTextChanged and
        // updateInfo.
        initActions();
		initData();

		// LiveData hands its last value to each new observer, so the value is set back to null
		// once used; otherwise a recreated view would apply the same pick again.
		mvm.pickStorageFile.observe(getViewLifecycleOwner(), onlineStorageFile -> {
			if (onlineStorageFile != null) {
				onlineStorageFileId = onlineStorageFile.getId();
				this.onlineStorageFile = true;
				uploadFile = false;

				// Show temp thumbnail
				downloadPreviewImage(onlineStorageFileId, onlineStorageFile.getFilename());
				updateInfo();

				mvm.pickStorageFile.setValue(null);
			}
		});

		// Recomputes price and balance whenever the selected account changes, for example after
		// updateAccountMe in sendFax.
		AccountDetails.observeCurrentAccount().observe(getViewLifecycleOwner(), account -> {
			if (account != null) {
				updateInfo();
			}
		});

		return binding.getRoot();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Force 1-pane mode
		nav.forceMainContainer();
		nav.hideAdContainer();

		// Runs on every resume, including the manual call from deleteFax after the credit screen
		// closes.
		nav.setTitle(getResources().getString(R.string.title_new_fax));
		nav.setCurrentMailTitleVisible();

		if (firstStart) {
			// Set touch focus on the receivers or the text field
			setFocusOnEmptyEditText();

			firstStart = false;
		}
	}

	/**
	 * Set touch focus on empty and touch-clickable EditText
	 *
	 */
	private void setFocusOnEmptyEditText() {
		// An empty receiver list gets the focus first; the 200 ms delay lets focus settle before
		// the keyboard is requested, and the activity check covers a detach during that delay.
		if(binding.newFaxReceivers.getObjects().isEmpty()) {
            // Check if receivers are empty, set focus there
            binding.newFaxReceivers.requestFocus();
            binding.newFaxReceivers.postDelayed(()-> {
                if(getLifecycleActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.newFaxReceivers, 0);
                }
            }, 200);
		} else {
			// Receivers are set - focus the text field and show the keyboard there
			binding.newFaxText.requestFocus();
			binding.newFaxText.postDelayed(()-> {
                if(getLifecycleActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.newFaxText, 0);
                }
			}, 200);
		}
	}

	/*
	 * ActionBar Menu
	 */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reset Menu
		menu.clear();

		// First lookup menuXML to inflate
		inflater.inflate(R.menu.fax_new, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// hide keyboard
		if(getLifecycleActivity() != null && getLifecycleActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getLifecycleActivity().getCurrentFocus().getWindowToken(), 0);
		}

		// Handle item selection
		switch (item.getItemId()) {

			case R.id.menu_btn_new_fax_delete:
				MyLog.d("NewFaxFragment", "menu menu_btn_new_fax_delete clicked");
				// deleteFax either closes the credit screen or asks before discarding input.
				deleteFax();


				return true;
            case R.id.menu_btn_new_fax_send:
                MyLog.d("NewFaxFragment", "menu menu_btn_new_fax_send clicked");
                if (!MailApp.isNetworkAvailable()) {
                    MailApp.showNoConnectionDialog(getLifecycleActivity());
                } else {
                    // Receiver text that is still being typed has to become bubbles before sendFax
                    // reads the list.
                    checkBubblesBeforeSend();
                }
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * If the credit screen is on the back stack, the delete button only pops it and calls onResume
	 * to put back this screen's title and one-pane layout; the fax input is kept.
	 */
	public void deleteFax() {
		if (getLifecycleActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getLifecycleActivity().getCurrentFocus().getWindowToken(),
					0);
		}
		CreditFragment creditFragment = (CreditFragment) getLifecycleActivity()
				.getSupportFragmentManager().findFragmentByTag(CreditFragment.class.getName());
		if(creditFragment != null){
			getLifecycleActivity().getSupportFragmentManager().popBackStackImmediate();
			onResume();
			return;
		}

		// Any receiver text, message text, local file or online storage id counts as input and
		// triggers the discard dialog; with none, goBack runs at once.
		boolean noData = true;
		if (binding.newFaxReceivers.getText().length() > 0) {
			noData = false;
		}
		if (binding.newFaxText.getText().length() > 0) {
			noData = false;
		}
		if (file != null) {
			noData = false;
		}
		if (onlineStorageFileId != null) {
			noData = false;
		}

		if (!noData) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
			builder.setTitle(MailApp.get(R.string.discard_fax_title));
			builder.setMessage(MailApp.get(R.string.discard_fax_message));
			builder.setPositiveButton(MailApp.get(R.string.yes), (dlg, id) -> {
				goBack();
			});
			builder.setNegativeButton(MailApp.get(R.string.no), null);
			// The dialog can't be dismissed by tapping outside or pressing back, so the user has
			// to pick yes or no.
			builder.setCancelable(false);
			final AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			goBack();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString(PARAM_FILEPATH, file.getAbsolutePath());
		}
		outState.putBoolean("uploadFile", uploadFile);
		outState.putBoolean("onlineStorageFile", onlineStorageFile);
		// A null id is stored as well, and onCreate reads it back as null.
		outState.putString("onlineStorageFileId", onlineStorageFileId);
	}

	private void initActions() {
		// Each change of the bubble set recomputes the price; checkBubblesBeforeSend swaps this
		// listener out for a moment and then puts it back.
		binding.newFaxReceivers.setTokenListener(bubbles -> updateInfo());

		// Opens the credit screen only when online; deleteFax later recognises that screen by its
		// tag.
		binding.creditsReloadLayout.setOnClickListener(v -> {
			MyLog.d("NewFaxFragment", "creditsReloadLayout clicked");
            if (!MailApp.isNetworkAvailable()) {
                MailApp.showNoConnectionDialog(getLifecycleActivity());
            } else {
                if (getLifecycleActivity() != null && getLifecycleActivity().getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getLifecycleActivity().getCurrentFocus().getWindowToken(), 0);
                }

                nav.gotoCreditFragment();
                return;
            }
		});

		binding.faxScrolltextAreaLayout.setOnClickListener(v -> {
			MyLog.d("NewFaxFragment", "faxScrolltextAreaLayout clicked");
			binding.newFaxText.requestFocus();
			binding.newFaxText.postDelayed(() -> {
				InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(binding.newFaxText, 0);
			}, 200);
		});

		binding.newFaxText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateInfo();
			}
		});

		binding.btnAttachment.setOnClickListener(v -> {
			MyLog.d("NewFaxFragment", "btnAttachment clicked");

			// The last flag tells the chooser whether an attachment is set, checked through the
			// two flags rather than through file.
			FileChooseDialog.show(this, MailApp.get(R.string.add_attachment), FileChooseDialog.ChooseFileType.PDF_OR_IMAGE,
					true, true, onlineStorageFile || uploadFile, nav);
		});
	}

	private void initData() {
		Bundle arguments = getArguments();

		// expand runs even without arguments.
		binding.newFaxReceivers.expand();

		if (arguments != null) {
            // Load data
            String to = arguments.getString(PARAM_TO, "");
			setBubbles(binding.newFaxReceivers, to.replace(",", ", "));
            if (arguments.containsKey(PARAM_TEXT)) {
                String text = arguments.getString(PARAM_TEXT);
                binding.newFaxText.setText(text);
            }

            // New local file
            if (arguments.containsKey(PARAM_LOCAL_FILE)) {
                addFile(new File(arguments.getString(PARAM_LOCAL_FILE, "")));
                // If addFile rejects the file, file stays null and showPreviewImage does nothing.
                showPreviewImage();
            }

            // Online storage file or file start in editmode
            if (file == null) {
                if (onlineStorageFileId != null) {
                    downloadPreviewImage(onlineStorageFileId, arguments.getString("fileName"));
                }
            }
		}
	}

	/**
	 * Each part between commas becomes one ContactBubble that uses the part as both its name and
	 * its number; an empty string adds none.
	 */
	private void setBubbles(BubbleTextView autocompleteview, String bubbles) {
		if (!bubbles.equals("")) {
			String[] receivers = bubbles.split(",");
			for (String number : receivers) {
				ContactBubble contact = new ContactBubble(number, number, true, false);
				autocompleteview.addObject(contact);
			}
		}
	}

	/**
	 * Reads counters and prices from the account's Me data as strings in thousandths, so "1500"
	 * becomes 1.5; a non-numeric string makes parseInt or parseDouble throw NumberFormatException
	 * out of this method. Without Me data the labels and fields keep their old values.
	 */
	private void updateInfo() {

		Me me = AccountDetails.getSelectedAccount().getMe();
		
		if(me == null)
			return;

		faxAvail = Integer.parseInt(me.getFax().getAvail());

		double faxPrice = Double.parseDouble(me.getFax().getPrice()) / 1000.0;
		double faxPriceInt = Double.parseDouble(me.getFax().getPriceInt()) / 1000.0;
		balance = Double.parseDouble(me.getBalance()) / 1000.0;

		// Duplicate or invalid numbers show "-" as the price and leave the stored price unchanged
		// from the last valid run.
		if (!binding.newFaxReceivers.hasDuplicateOrInvalidFaxNumbers()) {
			if (faxAvail == 0) {
                if (getResources().getBoolean(R.bool.mail_de))
                    binding.faxAvailable.setText(MailApp.get(R.string.balance, String.format("%.2f€", balance)));
                else if (getResources().getBoolean(R.bool.mail_ch))
                    binding.faxAvailable.setText(MailApp.get(R.string.balance, String.format("%.2fFr", balance)));
                else if (getResources().getBoolean(R.bool.mail_fr))
                    binding.faxAvailable.setText(MailApp.get(R.string.balance, String.format("%.2f€", balance)));
                else if (getResources().getBoolean(R.bool.mail_co_uk))
                    binding.faxAvailable.setText(MailApp.get(R.string.balance, String.format("£%.2f", balance)));

				// One unit per content part: text and attached file
				int contentLength = binding.newFaxText.getText().length() > 0 ? 1 : 0;
				// Trace: text plus a file gives contentLength 2, text alone 1, and nothing 0,
				// which makes the price zero whatever the receivers are.
				contentLength += (uploadFile || onlineStorageFile) ? 1 : 0;

				int internationalCount = 0;
				int nationalCount = 0;

				List<ContactBubble> contacts = binding.newFaxReceivers.getObjects();
				if (!contacts.isEmpty()) {
					for (ContactBubble contact : contacts) {
						if (isInternationalFaxNumber(contact.clearedData)) {
							internationalCount++;
						} else {
							nationalCount++;
						}
					}
				}

				// Example with faxPrice 0.10 and faxPriceInt 0.50, two national and one
				// international receiver, text and file: 2*0.10*2 + 1*0.50*2 = 1.40.
				price = (nationalCount * faxPrice * contentLength) + (internationalCount * faxPriceInt * contentLength);
			} else {
				// With free faxes the price is 0 and the label shows the remaining count instead
				// of the balance.
				price = 0;

                binding.faxAvailable.setText(MailApp.get(R.string.fax_available, faxAvail));
			}

            if (getResources().getBoolean(R.bool.mail_de))
                binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€", price)));
            else if (getResources().getBoolean(R.bool.mail_ch))
                binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2fFr", price)));
            else if (getResources().getBoolean(R.bool.mail_fr))
                binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "%.2f€", price)));
            else if (getResources().getBoolean(R.bool.mail_co_uk))
                binding.faxPrice.setText(MailApp.get(R.string.price, String.format(Locale.getDefault(), "£%.2f", price)));

        } else {
			binding.faxPrice.setText("-");
		}
	}

	/**
	 * Traces: "00491234" is national; "0049181" and "00497001" match a listed prefix and are
	 * international; "0123" lacks the 0049 prefix and is international.
	 */
	public boolean isInternationalFaxNumber(String number) {
		// Numbers outside 0049 and the prefixes 004918 / 0049700 are charged at the international price
		if (number.startsWith("004918") ||
						number.startsWith("0049700") ||
						!number.startsWith("0049")
		)
			return true;
		else
			return false;
	}

	/**
	 * When the focused view is the receiver field, text that has not been turned into bubbles yet
	 * is converted first; commas and whitespace alone count as empty.
	 */
	private void checkBubblesBeforeSend() {
		View view = getLifecycleActivity().getCurrentFocus();
		if(view != null && view instanceof BubbleTextView) {
			final BubbleTextView bubbleTextView = (BubbleTextView)view;

			if(bubbleTextView.getText().toString().replaceAll(",", "").trim().isEmpty()) {
				// No text in the Text input so just send
				sendFax();
			} else {
				// Send once the pending text has been turned into bubbles
				bubbleTextView.setTokenListener(bubbles -> {
					// The price listener set in initActions is put back before sending, so the
					// send runs once and later receiver changes update the price again.
					bubbleTextView.setTokenListener(tokens -> updateInfo());
					updateInfo();
					sendFax();
				});
				// checkBubbles is expected to fire the token listener set above, which in turn
				// sends the fax.
				bubbleTextView.checkBubbles();
			}
		} else {
			sendFax();
		}
	}

	/**
	 * Joins the cleared numbers with semicolons, so bubbles "111" and "222" give "111;222"; an
	 * empty list gives "".
	 */
	private String getAddresses(List<ContactBubble> bubbles) {
		List<String> addresses = new ArrayList<>();

		if (bubbles.isEmpty()) {
			return "";
		}
		for (ContactBubble contact : bubbles) {
			addresses.add(contact.clearedData);
		}
		return TextUtils.join(";", addresses);
	}


    /**
     * The checks run in this order: receivers present, sender set, no invalid or duplicate
     * numbers, and, only without free faxes, a price within the balance. price and faxAvail come
     * from the last updateInfo run.
     */
    private void sendFax() {
		final String addresses = getAddresses(vm.receivers);

		// The empty result from getAddresses means no receivers.
		if (addresses.equals(""))  {
			MailApp.showToast(R.string.empty_receipent);
			return;
		}

		final String text = String.valueOf(binding.newFaxText.getText());
        final Account account = AccountDetails.getSelectedAccount();

		if (TextUtils.isEmpty(binding.newFaxSender.getText())) {
			MailApp.showToast(R.string.no_fax_number_given);
			return;
		}
		if (binding.newFaxReceivers.hasDuplicateOrInvalidFaxNumbers()) {
			MailApp.showToast(R.string.invalid_receipent_number);
			return;
		}
		if (faxAvail == 0 && price > balance) {
			MailApp.showToast(R.string.insufficient_balance);
			return;
		}

		// The dialog opens before the token refresh, so it also covers the time that refresh
		// takes.
		showProgressDialog(MailApp.get(R.string.fax_send_progress));
		
		// The callback may run off the UI thread, so the progress updates are posted with
		// runOnUiThread and the fragment being attached is checked first.
		NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, refreshedAccount -> {
			ApiRequest request = new ApiRequest(Constants.MESSAGE_SEND_FAX, refreshedAccount, refreshedAccount.getTokens());
			request.setProgressListener(progress -> {
				if (getLifecycleActivity() != null) {
					getLifecycleActivity().runOnUiThread(() -> progressDialog.setMessage(MailApp.get(R.string.fax_send_progress) + " " + String.valueOf(progress) + "%"));
				}
			});

			request.addParameter("receivers", addresses);
			request.addParameter("text", text);
			// Always sent as "0".
			request.addParameter("coverActive", "0");

			// The flag, not file, decides the upload; for an online storage pick, file holds only
			// the preview download and is not sent.
			if (uploadFile) {
				MediaType mediaType = FileHelper.getMediaType(file.getName());
				RequestBody body = RequestBody.create(mediaType, file);
				request.addFile("image", file.getName(), body);
			}

			if(onlineStorageFile) {
				request.addParameter("fileId", onlineStorageFileId);
			}

			request.executeRequest(new ApiResultListener() {
				@Override
				public void onResult(final JsonElement result) {
					// check if activity is there
					if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
						getLifecycleActivity().runOnUiThread(() -> {
							// On "ok" the dialog stays open until the account data is refreshed,
							// so the balance and free fax counts are current before goBack.
							if (JsonHelper.getString(result, "result").equals("ok")) {
								updateAccountMe(requireActivity(), account, false, updatedAccount -> {
									cancelProgressDialog();
									MailApp.showToast(R.string.fax_send_success);
									goBack();

								});
							} else {
								cancelProgressDialog();
								// A failed result with no "error" field only closes the dialog and
								// shows no toast; unknown codes get the generic send error.
								if(JsonHelper.has(result, "error")) {
									switch (JsonHelper.getString(result, "error")) {
										case "no_valid_phone_number":
											MailApp.showToast(R.string.invalid_fax_number);
											break;
										case "empty_phone_number":
											MailApp.showToast(R.string.empty_receipent);
											break;
										case "file_not_found":
											MailApp.showToast(R.string.file_not_found);
											break;
										case "not_enough_money":
											MailApp.showToast(R.string.insufficient_balance);
											break;
										case "message_too_long":
											MailApp.showToast(R.string.message_too_long);
											break;
										default:
											MailApp.showToast(R.string.send_error);
									}
								}
							}
						});
					}
				}

				@Override
				public void onError(Throwable t) {
					// check if activity is there
					if (getLifecycleActivity() != null && !getLifecycleActivity().isFinishing()) {
						getLifecycleActivity().runOnUiThread(() -> {
							cancelProgressDialog();
							// An error whose message is "canceled" closes the dialog without a
							// toast.
							if (!"canceled".equals(t.getMessage())) {
								MailApp.showToast(R.string.send_error);
							}
						});
					}
				}
			});
			return Unit.INSTANCE;
		});
	}

	/**
	 * Runs on the UI thread and stores the dialog in progressDialog for the progress listener and
	 * cancelProgressDialog; exceptions here are swallowed, so no dialog appears on failure.
	 */
	private void showProgressDialog(final String textMsg) {
		try {
			if(getLifecycleActivity() != null) {
				requireActivity().runOnUiThread(() -> {
					progressDialog = MailApp.getInstance().getProgressDialog(requireActivity());

					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(true);
					progressDialog.setMessage(textMsg + " 0%");

					// The listener is empty, so cancelling closes only the dialog; nothing else in
					// this code reacts to the cancel.
					progressDialog.setOnCancelListener(dialog -> {
					});

					
					progressDialog.show();
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field is set to null after cancelling, so further calls do nothing; exceptions are
	 * swallowed.
	 */
	final void cancelProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/*
	 * Started activities
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the attachment
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Photo taken with the camera
            if (requestCode == FileChooseDialog.REQUEST_IMAGE_CAPTURE) {
                File image = FileChooseDialog.INSTANCE.getCurrentPhoto();
                addFile(image);
                showPreviewImage();
                return;
            }

            // Attachment removed
            if (requestCode == FileChooseDialog.REQUEST_DELETE_ATTACHMENT) {
                // Clearing both flags drops the file unit from the price, recomputed below.
                file = null;
                // The file and the id are both cleared, so deleteFax no longer sees this
                // attachment.
                onlineStorageFileId = null;

                // Reset preview image
                binding.faxImageLayout.setVisibility(View.GONE);
                binding.newFaxImage.setImageBitmap(null);
                binding.faxPdfFileName.setText("");

                uploadFile = false;
                onlineStorageFile = false;
                updateInfo();

                return;
            }

            // Each picked item goes through addFile, and each accepted one replaces file, so of
            // several picks only the last valid one stays attached.
            if (data.getClipData() != null) {

                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addFile(data.getClipData().getItemAt(i).getUri());
                    showPreviewImage();
                }
            }

            if (data.getData() != null) {
                addFile(data.getData());
                showPreviewImage();
            }
        }
	}

	/**
	 * Works out a file name, copies the content into the external files directory and accepts the
	 * copy only if it is non-empty and below the size limit. Without a MIME type, the name comes
	 * from a resolved path or else the last URI segment; with one, it comes from the DISPLAY_NAME
	 * column. Any exception gives the open-error toast and leaves the current attachment
	 * unchanged.
	 */
	private void addFile(Uri fileUri) {
		String filename;
		try {
			// Try to get name from file/stream.
			if(requireActivity().getContentResolver().getType(fileUri) == null) {
				// Get file path and hope it exists.
				String filePath = FileUtils.getPath(getContext(), fileUri);
				if(filePath == null) {
					// No path found, take the name from the uri
					filename = FilenameUtils.getName(fileUri.toString());
				} else {
					// Get name from filePath
					filename = new File(filePath).getName();
				}
			} else {
				// Read from stream
				try (Cursor cursor = requireActivity().getContentResolver().query(fileUri, null, null, null, null)) {
					int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

					cursor.moveToFirst();
					filename = FilenameUtils.getName(cursor.getString(nameIndex));
				}
			}

			// Copy file to the app's external files directory
			String attachmentFilepath = requireActivity().getExternalFilesDir(null).toString();
			// Example: DISPLAY_NAME "scan.pdf" gives <external files dir>/scan.pdf, so two picks
			// with the same name map to the same path.
			File file = new File(attachmentFilepath + "/" + filename);

			// Create file
			FileUtils.copyFileStream(file, fileUri, getContext());

			// The checks run on the copy, after copyFileStream has written it.
			if (isFileEmpty(file)) {
				MailApp.showToast(R.string.pick_file_empty);
			} else if (isFileTooBig(file)) {
				MailApp.showToast(R.string.pick_file_too_large);
			} else {
				this.file = file;
				uploadFile = true;
				onlineStorageFile = false;
				updateInfo();
			}
		} catch (Exception e) {
			MailApp.showToast(R.string.pick_file_open_error);
			e.printStackTrace();
		}
	}

	/**
	 * Used for camera photos and shared paths, which are already files; it applies the same checks
	 * as the Uri version, with no copy.
	 */
	private void addFile(File image) {
		if (isFileEmpty(image)) {
			MailApp.showToast(R.string.pick_file_empty);
		} else if (isFileTooBig(image)) {
			MailApp.showToast(R.string.pick_file_too_large);
		} else {
			file = image;
			uploadFile = true;
			onlineStorageFile = false;
			updateInfo();
		}
	}

	private boolean isFileEmpty(File file) {
		return file.length() <= 0L;
	}

	/**
	 * The limit is 2^31 = 2147483648 bytes, and a file of exactly that size is already too big.
	 */
	private boolean isFileTooBig(File file) {
		// Max file size
        return (file.length() >= Math.pow(2, 31));
    }

	/**
	 * Shows the preview layout and spinner at once, before the download finishes. The result
	 * replaces file even when it is null, and a null result shows no preview.
	 */
	private void downloadPreviewImage(String onlineStorageFileId, String filename) {
		/*
		 * Download a temporary file for the thumbnail of the selected online storage file
		 */
		NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, (account) -> {
			ApiRequestDownload request = new ApiRequestDownload(Constants.ONLINESTORAGE_FILES_DOWNLOAD, filename, false, true);
			request.addParameter("id", onlineStorageFileId);

			request.setOnResultListener((file, isTempFile) -> {
				this.file = file;
				if(file != null) {
					showPreviewImage();
				}
			});

			request.executeRequest();
			return Unit.INSTANCE;
		});

		binding.faxImageLayout.setVisibility(View.VISIBLE);
		binding.faxPreviewProgress.setVisibility(View.VISIBLE);
	}

    private void showPreviewImage() {
        if (file != null) {
			binding.faxPreviewProgress.setVisibility(View.VISIBLE);

			// The check is on the name ending and is case-sensitive: "a.pdf" gets the PDF icon and
			// its name, while "a.PDF" goes to bitmap decoding.
			if (file.getName().endsWith("pdf")) {
				binding.newFaxImage.setImageDrawable(getResources().getDrawable(R.drawable.online_storage_pdf));
				binding.faxPdfFileName.setText(file.getName());
			} else {
				if(getLifecycleActivity() != null) {
					// Decodes the image in the background into newFaxImage and is handed the
					// spinner view; skipped when the fragment is detached.
					BitmapWorkerTask task = new BitmapWorkerTask(file.getAbsolutePath(), binding.newFaxImage, false, binding.faxPreviewProgress);
					task.execute();
				}
			}
			binding.faxImageLayout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * In share mode the intent action is set to MAIN and the task is finished and removed.
	 * Otherwise the fragment below is refreshed, depending on the navigation state, before
	 * nav.back runs.
	 */
	final void goBack() {
		if (share) {
			requireActivity().getIntent().setAction("android.intent.action.MAIN");
			requireActivity().finishAndRemoveTask();
		} else {
			FragmentManager fm = nav.fm;

			if (nav.getNavigationState() == NavigationState.MAILFOLDER) {
				MailFolderFragment mailFolderFragment = (MailFolderFragment) fm.findFragmentByTag(MailFolderFragment.TAG);
				// Reloads the folder list only when it is still in the fragment manager.
				if(mailFolderFragment != null)
					mailFolderFragment.initData();
				nav.setNavContainerVisible();
			}
			if (nav.getNavigationState() == NavigationState.SUB_NEW_ACTION) {
				MailSubFolderFragment subFragment = (MailSubFolderFragment) fm.findFragmentByTag(MailSubFolderFragment.class.getName());
				nav.setNavContainerVisible();
				if (subFragment != null) {
					subFragment.onResume();
				}
			}
			// The back icon is shown only when the state is MAILDETAILS.
			nav.showBackIconInToolbar(nav.getNavigationState() == NavigationState.MAILDETAILS);
			nav.back.run();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first permission retries the photo or PDF picker for that request code; a
        // denial does nothing here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case FileChooseDialog.REQUESTCODE_OPEN_PHOTO: {
					FileChooseDialog.openFoto(NewFaxFragment.this, nav);
				}
				break;
				case FileChooseDialog.REQUESTCODE_OPEN_PDF: {
					FileChooseDialog.openPDF(NewFaxFragment.this, nav);
				}
				break;
			}
		}
	}
}
