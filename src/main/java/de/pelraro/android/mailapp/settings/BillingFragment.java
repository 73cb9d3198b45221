/*
 * Shows three yearly purchase products and sells them through the Google Play In-app Billing v3
 * service. onCreateView fills the labels for whichever brand flag is set, wires each button to
 * startPurchase with its product ID, and binds the Play billing service. Once the service
 * connects, checkAvailablePurchase queries SKU details, and getAvailablePurchase writes the
 * localized prices onto the matching buttons. startPurchase shows a blocking dialog, refreshes the
 * token, fetches a payload from the backend, then asks the service for a buy intent and launches
 * it. The purchase result is delivered to the hosting activity under BILLING_REQUEST. Both the
 * price lookup and the purchase use mService, which the service connection sets and clears.
 */
package de.pelraro.android.mailapp.settings;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.pelraro.android.mailapp.R;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.api.ApiRequest;
import de.pelraro.android.mailapp.api.ApiResultListener;
import de.pelraro.android.mailapp.api.JsonHelper;
import de.pelraro.android.mailapp.api.NetworkHelper;
import de.pelraro.android.mailapp.api.TokenBundle;
import de.pelraro.android.mailapp.app.Constants;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.app.MailDeFragment;
import de.pelraro.android.mailapp.app.MyLog;
import de.pelraro.android.mailapp.databinding.ActivityBillingBinding;

import java.util.ArrayList;

import kotlin.Unit;

public class BillingFragment extends MailDeFragment {

    /**
     * Request code for startIntentSenderForResult; the hosting activity's onActivityResult must
     * check for this value to handle the Play purchase result.
     */
    public static final int BILLING_REQUEST = 1001;
    private ActivityBillingBinding binding;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    IInAppBillingService mService;
    /**
     * A new dialog is created for each purchase attempt. It is dismissed once the buy intent is
     * fetched or the request fails.
     */
    ProgressDialog progressDialog;
    private ServiceConnection mServiceConn;

    public BillingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = ActivityBillingBinding.inflate(inflater, container, false);
        // Brand flags are checked in order and the first true one wins; if none is true, the
        // layout's default texts stay.
        if (getResources().getBoolean(R.bool.mail_de)) {
            binding.tvOneMail.setText(MailApp.get(R.string.one_mail, "pelraro.de"));
            binding.tvTwoMails.setText(MailApp.get(R.string.two_mail, "pelraro.de"));
            binding.tvFiveMails.setText(MailApp.get(R.string.five_mail, "pelraro.de"));
        } else if (getResources().getBoolean(R.bool.mail_ch)) {
            binding.tvOneMail.setText(MailApp.get(R.string.one_mail, "mail.ch"));
            binding.tvTwoMails.setText(MailApp.get(R.string.two_mail, "mail.ch"));
            binding.tvFiveMails.setText(MailApp.get(R.string.five_mail, "mail.ch"));
        } else if (getResources().getBoolean(R.bool.mail_fr)) {
            binding.tvOneMail.setText(MailApp.get(R.string.one_mail, "mail.fr"));
            binding.tvTwoMails.setText(MailApp.get(R.string.two_mail, "mail.fr"));
            binding.tvFiveMails.setText(MailApp.get(R.string.five_mail, "mail.fr"));
        } else if (getResources().getBoolean(R.bool.mail_co_uk)) {
            binding.tvOneMail.setText(MailApp.get(R.string.one_mail, "mail.co.uk"));
            binding.tvTwoMails.setText(MailApp.get(R.string.two_mail, "mail.co.uk"));
            binding.tvFiveMails.setText(MailApp.get(R.string.five_mail, "mail.co.uk"));
        }

        binding.btnBilling1.setOnClickListener(v -> {
            MyLog.d("BillingFragment", "btnBilling1 clicked");
            // Button 1 sells plusmail, button 2 promail and button 3 powermail;
            // getAvailablePurchase uses the same mapping to place prices.
            startPurchase("mail_de_unmanaged_plusmail_year");
        });

        binding.btnBilling2.setOnClickListener(v -> {
            MyLog.d("BillingFragment", "btnBilling2 clicked");
            startPurchase("mail_de_unmanaged_promail_year");
        });

        binding.btnBilling3.setOnClickListener(v -> {
            MyLog.d("BillingFragment", "btnBilling3 clicked");
            startPurchase("mail_de_unmanaged_powermail_year");
        });


        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // Wraps the raw binder in the AIDL interface so getSkuDetails and getBuyIntent can
                // be called on it.
                mService = IInAppBillingService.Stub.asInterface(service);
                // Prices are requested only after the connection exists, because the query needs
                // mService.
                checkAvailablePurchase();
            }
        };


        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; since Android 5.0, bindService rejects
        // implicit intents.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it is not already running.
        requireActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);


        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment unbinds only while a connection is live, that is, after onServiceConnected
        // and before onServiceDisconnected.
        if (mService != null) {
            requireActivity().unbindService(mServiceConn);
        }
    }

    private void startPurchase(final String productId) {
        progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(MailApp.get(R.string.purchase_page_load_progress));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user; it stays up until the result or error path
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        NetworkHelper.INSTANCE.refreshTokenIfNeeded(AccountDetails.getSelectedAccount().email, account -> {
            // The callback reads the selected account again rather than using its argument. Tokens
            // are null when no account is selected.
            Account selectedAccount = AccountDetails.getSelectedAccount();
            TokenBundle tokens = selectedAccount != null ? selectedAccount.getTokens() : null;
            new ApiRequest(Constants.PURCHASE_PAYLOAD, selectedAccount, tokens).executeRequest(new ApiResultListener() {
                @Override
                public void onResult(JsonElement result) {
                    if (result != null) {
                        // The payload is read and logged here; the getBuyIntent call below
                        // receives an empty developer payload.
                        String payload = JsonHelper.getString(result, "payload");
                        MyLog.d("BillingFragment", "payload result:" + payload);
                        try {
                            // Arguments are billing API version 3, this app's package, the product
                            // ID, the "inapp" item type and the developer payload.
                            Bundle buyIntentBundle = mService.getBuyIntent(3, requireActivity().getPackageName(), productId, "inapp", "");
                            progressDialog.dismiss();
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null) {
                                // Play gave no buy intent (its RESPONSE_CODE says why): nothing can be bought.
                                requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), MailApp.get(R.string.error_occurred), Toast.LENGTH_LONG).show());
                                return;
                            }
                            // The result goes to the activity under BILLING_REQUEST, with no
                            // fill-in intent extras and flags of 0.
                            requireActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_REQUEST, new Intent(), 0, 0, 0, null);
                        } catch (RemoteException e) {
                            // A failed call to the billing service is only logged; no toast is
                            // shown on this path.
                            e.printStackTrace();
                        } catch (IntentSender.SendIntentException e) {
                            Toast.makeText(requireContext(), MailApp.get(R.string.error_occurred), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(final Throwable e) {
                    // Errors are reported on the UI thread because both dismissing the dialog and
                    // showing the toast touch views.
                    e.printStackTrace();
                    MyLog.e("BillingFragment", e.getMessage());
                    requireActivity().runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(requireContext(), MailApp.get(R.string.error_occurred), Toast.LENGTH_LONG).show();
                    });

                }
            });

            return Unit.INSTANCE;
        });


    }


    private void checkAvailablePurchase() {
        // Determine which items are available for purchase for this user
        ArrayList<String> skuList = new ArrayList<String>();
        // These are the same three product IDs the buttons use.
        skuList.add("mail_de_unmanaged_plusmail_year");
        skuList.add("mail_de_unmanaged_powermail_year");
        skuList.add("mail_de_unmanaged_promail_year");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            // getSkuDetails is a synchronous call to the service with API version 3 and the
            // "inapp" type; the returned bundle is parsed below.
            Bundle skuDetails = mService.getSkuDetails(3, requireActivity().getPackageName(), "inapp", querySkus);
            getAvailablePurchase(skuDetails);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getAvailablePurchase(Bundle skuDetails) {
        int response = skuDetails.getInt("RESPONSE_CODE");
        // A RESPONSE_CODE of 0 means success in billing v3; any other code leaves the button texts
        // unchanged.
        if (response == 0) {
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");
            // A missing details list is treated like no available products.
            if (responseList == null) {
                return;
            }
            for (String thisResponse : responseList) {
                // Each entry is a JSON string holding at least productId and a formatted price.
                JsonElement details = new JsonParser().parse(thisResponse);
                String productId = JsonHelper.getString(details, "productId");
                String price = JsonHelper.getString(details, "price");
                // IDs that match no case are ignored, so each button only gets a price when Play
                // returns its product.
                switch (productId) {
                    case "mail_de_unmanaged_plusmail_year":
                        binding.btnBilling1.setText(MailApp.get(R.string.purchase_for_price, price));
                        break;
                    case "mail_de_unmanaged_promail_year":
                        binding.btnBilling2.setText(MailApp.get(R.string.purchase_for_price, price));
                        break;
                    case "mail_de_unmanaged_powermail_year":
                        binding.btnBilling3.setText(MailApp.get(R.string.purchase_for_price, price));
                        break;
                }

            }
        }
    }
}
