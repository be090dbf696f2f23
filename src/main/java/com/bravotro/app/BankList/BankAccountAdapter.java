/*
 * Shows bank accounts as RecyclerView rows: an owner-and-bank title, then the account number,
 * shaba and grouped card number, each hidden when its value is empty. The constructor reads the
 * label strings and a bank-name-to-icon map from resources once. onBindViewHolder formats each
 * row, and the selectable flag decides whether the active marker and share icon appear. Clicks go
 * through one handler in the view holder, which tells the share icon from the row by view id and
 * passes the bound item to BankAccountListener. updateAccounts replaces the list contents in
 * place.
 */
package com.bravotro.app.BankList;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import app.model.BankAccount;

import com.bravotro.base.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class BankAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BankAccount> accounts;
    /**
     * When false, onBindViewHolder hides both the active marker and the share icon on every row.
     */
    private boolean selectable;
    private String accountLabel;
    private String shabaLabel;
    private String idLabel;
    private HashMap<String, String> bankIcons;
    private BankAccountListener listener;

    public interface BankAccountListener
    {
        void onShare(BankAccount ba);
        void onSelect(BankAccount va);

    }

    public BankAccountAdapter(BaseActivity source, List<BankAccount> paccounts, BankAccountListener plistener, boolean pselectable)
    {
        accounts = paccounts;
        selectable = pselectable;
        listener = plistener;
        bankIcons = new HashMap<>();
        accountLabel = source.getResources().getString(R.string.string_cart_accountNumber);
        shabaLabel = source.getResources().getString(R.string.string_cart_shaba);
        idLabel =  source.getResources().getString(R.string.string_cart_id);

        // The two arrays are paired by index. If icons is shorter, the out-of-bounds exception
        // ends the loop and is swallowed, keeping the pairs already added. Surplus icons are
        // ignored.
        CharSequence[] names = source.getResources().getTextArray(R.array.bank_names);
        CharSequence[] icons = source.getResources().getTextArray(R.array.bank_icons);
        try {
            for (int i = 0; i < names.length; i++)
                bankIcons.put(names[i].toString(), icons[i].toString());
        }catch (Exception ignored) {

        }

    }

    /**
     * Splits a 16-character card number into four groups of four, e.g. "1234567812345678" becomes
     * "1234-5678-1234-5678". Input shorter than 16 makes substring throw and is returned
     * unchanged. Characters past the sixteenth are dropped.
     */
    private String formatCardNumber(String cardNumber) {

        try {
            String part1 = cardNumber.substring(0, 4), part2 = cardNumber.substring(4, 8), part3 = cardNumber.substring(8, 12), part4 = cardNumber.substring(12, 16);
            return part1 +  "-" + part2 +  "-" + part3 +  "-" +  part4;

        }catch (Exception ignored) {

        }
        return cardNumber;
    }
    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class BankAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextViewSpecial titleView;
        TextViewSpecialPersianNumber cardView;
        TextViewSpecialPersianNumber shabaView;
        TextViewSpecialPersianNumber accountView;
        TextViewFontIcon shareView;
        View activeView;
        /**
         * Set on every bind so the click handler knows which item this recycled holder currently
         * shows.
         */
        public int position;

        public BankAccountViewHolder(View itemView) {
            super(itemView);
            titleView = (TextViewSpecial) itemView.findViewById(R.id.title);
            cardView = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.card_1);
            shabaView = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.shaba);
            accountView = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.accountNumber);
            activeView = (View) itemView.findViewById(R.id.transpanert_active);
            shareView = (TextViewFontIcon) itemView.findViewById(R.id.share);
            // The row and the share icon share this listener; onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the share icon calls onShare; any other tap (the row) calls onSelect, both
            // with the item at the bound position.
            if(v.getId() == R.id.share) {
                listener.onShare(accounts.get(position));
            }
            else
            {
                listener.onSelect(accounts.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof BankAccountViewHolder) {
                final BankAccountViewHolder h = (BankAccountViewHolder) holder;
                final BankAccount account = accounts.get(position);
                h.position = position;
                // Holders are recycled, so every line is made visible again first. A row that hid
                // an empty field must show it again when rebound to an account that has the value.
                h.cardView.setVisibility(View.VISIBLE);
                h.shabaView.setVisibility(View.VISIBLE);
                h.accountView.setVisibility(View.VISIBLE);
                h.shareView.setVisibility(View.VISIBLE);
                // Each line is a label (or the owner) followed by the value in parentheses, e.g.
                // the title reads owner then bank name in parentheses.
                h.titleView.setText(Html.fromHtml("<span>"+ account.getAccountOwner() +"</span> <span>("+ account.getBankName() +")</span>"));
                h.accountView.setText(Html.fromHtml("<span>"+ accountLabel +"</span> <span>("+ account.getAccountNumber() +")</span>"));
                // IR is put in front of the shaba value for display only; onShare in the activity
                // shares the bare value.
                h.shabaView.setText(Html.fromHtml("<span>"+ shabaLabel +"</span> <span>(IR"+ account.getShaba() +")</span>"));
                h.cardView.setText(Html.fromHtml("<span>"+ idLabel +"</span> <span>("+ formatCardNumber(account.getCardNumber()) +")</span>"));

                // An empty value hides its whole line, label included, after the text has been
                // set.
                if (account.getCardNumber().isEmpty())
                    h.cardView.setVisibility(View.GONE);

                if (account.getShaba().isEmpty())
                    h.shabaView.setVisibility(View.GONE);

                if (account.getAccountNumber().isEmpty())
                    h.accountView.setVisibility(View.GONE);

                // In selectable mode the marker is VISIBLE for the active account and INVISIBLE
                // for others, so it still takes its space. Otherwise the marker and share icon are
                // GONE.
                if(selectable) {
                    if(account.isActive())
                        h.activeView.setVisibility(View.VISIBLE);
                    else
                        h.activeView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    h.activeView.setVisibility(View.GONE);
                    h.shareView.setVisibility(View.GONE);
                }



            }
        } catch (Exception ex) {


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the view itself while still using
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_bank_list_item, parent, false);
        return new BankAccountViewHolder(view);
    }


    /**
     * Empties and refills the list object the adapter was given, so the list passed to the
     * constructor changes as well. The adapter is notified after each step.
     */
    public void updateAccounts(List<BankAccount> paccounts)
    {
        accounts.clear();
        notifyDataSetChanged();
        accounts.addAll(paccounts);
        notifyDataSetChanged();
    }

}
