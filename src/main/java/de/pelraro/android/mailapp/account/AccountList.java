/*
 * Holds the Me entries that Gson fills from the "accounts" key; the getter returns the field's own
 * list, not a copy.
 */
package de.pelraro.android.mailapp.account;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccountList {

    @SerializedName("accounts")
    private final ArrayList<Me> accounts = new ArrayList<>();

    public ArrayList<Me> getAccounts() {
        return accounts;
    }
}
