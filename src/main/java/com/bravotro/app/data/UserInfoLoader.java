package com.bravotro.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.login.AccountData;

/**
 * Keeps the user's profile from the login answer in SharedPreferences, as JSON with the keys of
 * AccountData, and reads it back as AccountData.
 */
public class UserInfoLoader {
    private SharedPreferences preferences;

    public UserInfoLoader(Context context) {
        preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public void saveUserInfo(String accountNo, String name, String family, String nationalId, String birthDate) {
        JsonObject json = new JsonObject();
        json.addProperty("accountNo", accountNo);
        json.addProperty("name", name);
        json.addProperty("family", family);
        json.addProperty("nationalID", nationalId);
        json.addProperty("birthDate", birthDate);
        preferences.edit().putString("userInfo", json.toString()).apply();
    }

    /**
     * The stored profile as a one-item list; empty when none was saved.
     */
    public List<AccountData> load() {
        List<AccountData> list = new ArrayList<>();
        String json = preferences.getString("userInfo", "");
        if (!json.isEmpty())
            list.add(new Gson().fromJson(json, AccountData.class));
        return list;
    }
}
