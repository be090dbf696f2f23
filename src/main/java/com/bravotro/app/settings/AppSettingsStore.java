package com.bravotro.app.settings;

import android.content.Context;

import app.model.BankAccount;

import com.bravotro.app.prefs.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the bank accounts sent with the sign requirement (as JSON), of the account the
 * user made active, and of the app version the server reported.
 */
public class AppSettingsStore {

    private static final String KEY_BANK_ACCOUNTS = "keyBankAccounts";
    private static final String KEY_ACTIVE_ACCOUNT = "keyActiveBankAccount";
    private static final String KEY_APP_VERSION = "keyServerAppVersion";

    private final Context context;
    private final Prefs prefs = new Prefs();

    public AppSettingsStore(Context context) {
        this.context = context;
    }

    /**
     * The stored accounts; when the user chose an active account that is still in the list, only
     * that one is marked active, otherwise the server's marks are kept.
     */
    public List<BankAccount> getBankAccounts() {
        String json = prefs.getString(context, KEY_BANK_ACCOUNTS);
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        JsonArray accounts = JsonParser.parseString(json).getAsJsonArray();
        String activeId = prefs.getString(context, KEY_ACTIVE_ACCOUNT);
        boolean activeFound = false;
        for (JsonElement account : accounts) {
            JsonElement id = account.getAsJsonObject().get("id");
            if (!activeId.isEmpty() && id != null && !id.isJsonNull() && activeId.equals(id.getAsString())) {
                activeFound = true;
            }
        }
        if (activeFound) {
            for (JsonElement account : accounts) {
                JsonElement id = account.getAsJsonObject().get("id");
                boolean active = id != null && !id.isJsonNull() && activeId.equals(id.getAsString());
                account.getAsJsonObject().addProperty("isActive", active);
            }
        }
        List<BankAccount> list = new Gson().fromJson(accounts, new TypeToken<List<BankAccount>>() {
        }.getType());
        return list == null ? new ArrayList<BankAccount>() : list;
    }

    public void saveBankAccounts(List<BankAccount> accounts) {
        prefs.putString(context, KEY_BANK_ACCOUNTS, new Gson().toJson(accounts == null ? new ArrayList<BankAccount>() : accounts));
    }

    public void setActiveAccount(String id) {
        prefs.putString(context, KEY_ACTIVE_ACCOUNT, id);
    }

    /**
     * The active account, else the first one, else null.
     */
    public BankAccount getSelected() {
        List<BankAccount> accounts = getBankAccounts();
        for (BankAccount account : accounts) {
            if (account.isActive()) {
                return account;
            }
        }
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public BankAccount getBankAccount(String id) {
        for (BankAccount account : getBankAccounts()) {
            if (account.getId() != null && account.getId().equals(id)) {
                return account;
            }
        }
        return null;
    }

    public void save(String appVersion) {
        prefs.putString(context, KEY_APP_VERSION, appVersion);
    }
}
