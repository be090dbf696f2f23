/*
 * Shows three fixed contact numbers in a vertical RecyclerView and, as the adapter's action
 * listener, turns a tap into a dialer or messaging intent. onCreate builds the list, hands it to
 * ContactAdapter with itself as listener, then attaches the adapter.
 */
package com.bravotro.app.About;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.gharzolhasaneh.android.R;

import contact.ContactItem;

import com.bravotro.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity implements ContactAdapter.ContactActionListener {


    /**
     * ACTION_DIAL opens the dialer with the number already filled in but does not place the call.
     * Uri.fromParts puts the number in the scheme-specific part of a tel: URI. Any failure, such
     * as no app handling the intent, is swallowed.
     */
    @Override
    public void dial(String phoneNumber) {
        try {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            startActivity(dialIntent);
        } catch (Exception ignored) {

        }
    }


    /**
     * ACTION_VIEW on an sms: URI opens a messaging app addressed to the number. As in dial,
     * failures are swallowed.
     */
    @Override
    public void sendSms(String phoneNumber) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
            startActivity(sendIntent);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us_layout);


        List<ContactItem> items = new ArrayList<>();
        items.add(new ContactItem("03100000001", true));
        items.add(new ContactItem("03100000002", true));
        items.add(new ContactItem("03100000003", true));

        // Passing the activity as listener routes every row tap back to dial or sendSms above.
        ContactAdapter adapter = new ContactAdapter(items, this);


        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

    }
}
