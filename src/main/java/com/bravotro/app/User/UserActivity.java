/*
 * Shows the stored account's details as a vertical list. It takes the first record from
 * UserInfoLoader, builds four labelled UserInfoItem rows from it (account number, full name,
 * national ID and birth date) and gives them to a UserInfoAdapter on the RecyclerView. Any failure
 * while building leaves the list without an adapter.
 */
package com.bravotro.app.User;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.app.adapter.UserInfoAdapter;
import com.bravotro.app.adapter.UserInfoItem;
import app.login.AccountData;
import com.bravotro.app.data.UserInfoLoader;
import com.bravotro.base.activity.BaseActivity;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseActivity
{
    private RecyclerView recyclerView;
    private UserInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_user_layout);
        try
        {

            recyclerView = findViewById(R.id.recycler_view);
            // Relies on at least one loaded record that is an AccountData. An empty result or a
            // different type throws, and the catch below leaves the screen empty.
            AccountData userInfo = (AccountData) new UserInfoLoader(this).load().get(0);
            List<UserInfoItem> data = new ArrayList<>();
            data.add(new UserInfoItem("AccountNo", getString(R.string.user), userInfo.getAccountNo(), ""));
            // First and last names are joined with a single space into one row.
            data.add(new UserInfoItem("Name-Family", getString(R.string.family), userInfo.getName() + " " + userInfo.getFamily(), ""));
            data.add(new UserInfoItem("NationalID", getString(R.string.nationalCode), userInfo.getNationalId(), ""));
            data.add(new UserInfoItem("BirthDate", getString(R.string.birth_date), userInfo.getBirthDate(), ""));
            adapter = new UserInfoAdapter(this, data);
            // The vertical orientation makes the four rows stack top to bottom.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
        } catch (Exception e)
        {

        }

    }
}
