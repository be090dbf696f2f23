/*
 * Shows bank cards in a RecyclerView, one row per CardItem with owner, grouped card number, shaba,
 * bank name, account number and a bank logo read from assets. The constructor pairs two string
 * resource arrays into a bank-name-to-icon-file map that onBindViewHolder looks up. Row taps go to
 * onCardClicked and taps on the selected icon to onCardSelected, both using the position stored on
 * the holder at bind time. The adapter works on the caller's list object; replaceCards empties and
 * refills that same list.
 */
package app.ui.list;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;
import database.CardItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CardItem> cards;
    private BaseActivity activity;
    /**
     * Bank name to asset file name, built from the two parallel resource arrays.
     */
    private HashMap<String, String> bankIcons;
    private String accountLabel;

    public interface CardActionListener {
        public void onCardClicked(CardItem card);

        public void onCardSelected(CardItem card);
    }

    private CardActionListener listener;

    public BankCardAdapter(BaseActivity activity, List<CardItem> cards, CardActionListener listener) {
        this.activity = activity;
        this.cards = cards;
        this.listener = listener;
        bankIcons = new HashMap<>();
        accountLabel = activity.getResources().getString(R.string.string_cart_accountNumber);
        CharSequence[] bankNames = activity.getResources().getTextArray(R.array.bank_names);
        CharSequence[] bankIconsArray = activity.getResources().getTextArray(R.array.bank_icons);
        // The arrays are paired by index; if bank_icons is shorter, the loop stops at the index
        // error and the pairs already added stay in the map.
        try {
            for (int i = 0; i < bankNames.length; i++) {
                bankIcons.put(bankNames[i].toString(), bankIconsArray[i].toString());
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Splits the first 16 characters into four groups: "1234567812345678" becomes
     * "1234-5678-1234-5678". Shorter input makes substring throw and is returned unchanged;
     * characters past 16 are dropped.
     */
    private String formatCardNumber(String cardNumber) {
        try {
            cardNumber =
                    cardNumber.substring(0, 4) + "-" +
                            cardNumber.substring(4, 8) + "-" +
                            cardNumber.substring(8, 12) + "-" +
                            cardNumber.substring(12, 16);

        } catch (Exception ex) {

        }
        return cardNumber;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof CardViewHolder) {
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                CardItem card = cards.get(position);
                cardViewHolder.position = position;
                // Rows are recycled, so all three optional views are made visible again before the
                // empty checks below may hide them.
                cardViewHolder.cardNumberView.setVisibility(View.VISIBLE);
                cardViewHolder.shabaView.setVisibility(View.VISIBLE);
                cardViewHolder.accountView.setVisibility(View.VISIBLE);
                cardViewHolder.titleView.setText(card.getOwner());
                cardViewHolder.cardNumberView.setText(formatCardNumber(card.getCardNumber()));
                cardViewHolder.shabaView.setText("IR" + card.getShaba());
                cardViewHolder.descriptionView.setText("(" + card.getBankName() + ")");
                cardViewHolder.accountView.setText(
                        Html.fromHtml(
                                "<span>" + accountLabel + "</span>" +
                                        " <span>(" + card.getAccountNumber() + ")</span>"
                        )
                );
                // Each empty field hides its view; a null field throws instead, and the outer
                // catch then leaves the rest of this row, including the icon, as it was.
                if (card.getCardNumber().isEmpty()) {
                    cardViewHolder.cardNumberView.setVisibility(View.GONE);
                }
                if (card.getShaba().isEmpty()) {
                    cardViewHolder.shabaView.setVisibility(View.GONE);
                }
                if (card.getAccountNumber().isEmpty()) {
                    cardViewHolder.accountView.setVisibility(View.GONE);
                }
                // Cleared first so a recycled row never keeps the previous card's logo when the
                // asset below cannot be opened.
                cardViewHolder.bankIcon.setImageBitmap(null);
                // A bank name absent from the map builds the path "bank/null", so open throws
                // unless such an asset exists; try-with-resources closes the stream either way.
                try (InputStream iconStream = activity.getAssets().open("bank/" + bankIcons.get(card.getBankName()))) {
                    Drawable bankIcon = Drawable.createFromStream(iconStream, null);
                    cardViewHolder.bankIcon.setImageDrawable(bankIcon);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_card_bank_item, parent, false);
        return new CardViewHolder(view);
    }

    public void replaceCards(List<CardItem> cards) {
        // Copied first, so passing the list this adapter holds keeps its cards.
        List<CardItem> fresh = new ArrayList<>(cards);
        this.cards.clear();
        notifyDataSetChanged();
        this.cards.addAll(fresh);
        notifyDataSetChanged();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder and used by onClick to pick the card; it holds the position from
         * the last bind.
         */
        public int position;
        ImageView bankIcon;
        TextViewSpecial titleView;
        TextViewSpecialPersianNumber cardNumberView;
        TextViewSpecialPersianNumber shabaView;
        TextViewSpecialPersianNumber accountView;
        TextViewSpecial descriptionView;
        TextViewFontIcon selectedIcon;

        public CardViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            cardNumberView = itemView.findViewById(R.id.card_1);
            shabaView = itemView.findViewById(R.id.shaba);
            accountView = itemView.findViewById(R.id.account_number);
            descriptionView = itemView.findViewById(R.id.description);
            selectedIcon = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(this);
            // The row and the selected icon share this listener; onClick tells them apart by view
            // id.
            selectedIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.selected) {
                listener.onCardSelected(cards.get(position));
            } else {
                listener.onCardClicked(cards.get(position));
            }
        }
    }
}
