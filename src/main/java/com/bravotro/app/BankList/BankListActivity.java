/*
 * Lists stored bank accounts and either lets the user pick one to return to the caller or marks
 * one as the active account, with a share action per account. onCreate reads a BankSelection from
 * the intent and builds the adapter from AppSettingsStore. It then asks SignRequirementRequester
 * for fresh data; on success the accounts are saved and reloaded into the adapter. onShare and
 * onSelect are the adapter's callbacks, and onSelect branches on whether the selection carries an
 * account id.
 */
package com.bravotro.app.BankList;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.error.ApiError;

import com.bravotro.app.settings.AppSettingsStore;
import app.model.BankAccount;

import bank.BankSelection;

import app.model.SignRequirementRequester;
import app.model.ValueContainer;

import com.bravotro.base.activity.BaseActivity;

public class BankListActivity extends BaseActivity implements BankAccountAdapter.BankAccountListener {

    private BankAccountAdapter adapter;
    /**
     * Read from the intent in onCreate; onSelect replaces it before returning it as the result.
     */
    private BankSelection selection;


    /**
     * Builds plain text with a labelled block for each nonempty field, in the order account
     * number, card number, shaba, and offers it through a chooser. For example, an account with
     * only a card number gives the card label, a colon, a newline, the number and two newlines.
     * Any failure is swallowed.
     */
    @Override
    public void onShare(BankAccount ba) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "";

            if (!ba.getAccountNumber().isEmpty()) {
                shareBody += getResources().getString(R.string.string_cart_accountNumber)+":\n";
                shareBody += ba.getAccountNumber() + "\n\n";
            }

            if (!ba.getCardNumber().isEmpty()) {
                shareBody += getResources().getString(R.string.string_cart_id)+":\n";
                shareBody += ba.getCardNumber() + "\n\n";
            }

            if (!ba.getShaba().isEmpty()) {
                shareBody += getResources().getString(R.string.string_cart_shaba)+":\n";
                shareBody += ba.getShaba() + "\n\n";
            }


            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            startActivity(Intent.createChooser(sendIntent,getString(R.string.share)));
        } catch (Exception ignored) {

        }
    }

    /**
     * A nonempty account id means the screen was opened to pick an account. In that case the
     * tapped account goes back as a new BankSelection under the same extra key, and the activity
     * finishes. An empty id instead stores the tapped account as active and reloads the list so
     * the marker moves.
     */
    @Override
    public void onSelect(BankAccount ba) {
        try {
            if(!selection.getAccountId().isEmpty()) {
                selection = new BankSelection(ba.getId(), false);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("ParamsDataIntent", selection);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            else {
                new AppSettingsStore(BankListActivity.this).setActiveAccount(ba.getId());
                adapter.updateAccounts(new AppSettingsStore(BankListActivity.this).getBankAccounts());
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list_layout);
        // This extra is required. selection is dereferenced right after this, and again on
        // every tap.
        selection = (BankSelection) getIntent().getSerializableExtra("ParamsDataIntent");
        if(selection.isSelecting()) {
            ((TextViewSpecial)findViewById(R.id.item_caption)).setText(getString(R.string.string_bank_account_select));
        }
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Selectable is true only when the incoming account id is empty, the same case as
        // onSelect's else branch. So the active marker and share icon show only in the mode that
        // sets the active account.
        adapter = new BankAccountAdapter(this, new AppSettingsStore(this).getBankAccounts(), this, selection.getAccountId().isEmpty());
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        try {
            // The request starts after the list is already filled from stored accounts, so stored
            // data shows first and is replaced when the response arrives.
            SignRequirementRequester ns = new SignRequirementRequester();
            SignRequirementRequester.SignRequirementCallback rd = new SignRequirementRequester.SignRequirementCallback() {
                // Errors are ignored, so the stored list stays on screen.
                @Override
                public void onError(ApiError ex) {


                }

                @Override
                public void onSignRequirementReceived(ValueContainer value) {
                    try {
                        // The received list is saved and then read back from the store, so the
                        // adapter shows exactly what was persisted.
                        new AppSettingsStore(BankListActivity.this).saveBankAccounts(value.getValue().getBankAccountResult().getBankAccountList());
                        adapter.updateAccounts(new AppSettingsStore(BankListActivity.this).getBankAccounts());
                    }
                    catch (Exception ex)
                    {

                    }
                }
            };


            // init starts the request with this activity and the callback above.
            ns.init(this, rd);
        }
        catch (Exception ex)
        {

        }

    }

}
