/*
 * Backs a RecyclerView list of withdrawal requests, one card per DepositRequest. Owners add or
 * clear rows in bulk and patch one row's state after a cancellation. Each bind writes the row's
 * dates, amount, state and code and colours the card by status. Each view holder remembers its
 * bound position and whether the row may be cancelled, and its clicks report that row's item to
 * OnItemActionListener as a cancel or a view request.
 */
package withdraw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravotro.base.activity.BaseActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import deposit.DepositDetail;

import java.util.ArrayList;
import java.util.List;

import app.util.PriceFormatter;

import app.deposits.data.DepositRequest;

public class WithdrawalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created empty in the constructor and changed only by clearItems, addItems and updateItem;
     * positions follow insertion order.
     */
    private List<DepositRequest> items;
    private BaseActivity activity = null;
    private OnItemActionListener listener;

    /**
     * Callbacks for a row's cancel and more buttons; onCancel fires only for rows bound as
     * cancellable.
     */
    public interface OnItemActionListener {
        void onCancel(DepositRequest item);

        void onView(DepositRequest item);
    }

    public WithdrawalsAdapter(BaseActivity activity, OnItemActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without removing duplicates, so loading the same page twice shows its rows twice;
     * the full notify rebinds every row.
     */
    public void addItems(List<DepositRequest> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Matches rows by code, ignoring case, and updates every match, e.g. code AB12 also updates a
     * row whose code is ab12. A row whose comparison or update throws is skipped and the loop goes
     * on.
     */
    public void updateItem(final DepositDetail depositDetail) {
        for (int i = 0; i < items.size(); i++) {
            try {
                if (depositDetail.getCode().equalsIgnoreCase(items.get(i).getCode())) {
                    items.get(i).updateState(depositDetail.getStateTitle(), depositDetail.getStatus());
                    notifyItemChanged(i);
                }
            } catch (Exception e) {
            }
        }
    }

    public class WithdrawalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View backCard;
        public View cancelButton;
        public TextViewFontIcon cancelIcon;
        public TextViewSpecial cancelTitle;
        public View cancelTransparent;
        /**
         * Set on each bind; gates the cancel button's callback.
         */
        public boolean cancellable = false;
        public TextViewSpecialPersianNumber dateDo;
        public TextViewSpecialPersianNumber dateRequest;
        public TextViewSpecialPersianNumber codeRequest;
        public View moreButton;
        /**
         * Adapter index of the bound item, written in onBindViewHolder and used by onClick to read
         * items.
         */
        public int position;
        public TextViewSpecialPersianNumber price;
        public TextViewSpecialPersianNumber state;

        public WithdrawalViewHolder(View itemView) {
            super(itemView);
            this.cancelIcon = (TextViewFontIcon) itemView.findViewById(R.id.cancel_icon);
            this.cancelTitle = (TextViewSpecial) itemView.findViewById(R.id.cancel_title);
            this.dateRequest = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.date_request);
            this.dateDo = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.date_do);
            this.price = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.price);
            this.state = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.state);
            this.codeRequest = (TextViewSpecialPersianNumber) itemView.findViewById(R.id.code_request);
            this.cancelTransparent = itemView.findViewById(R.id.cancel_transparent);
            this.cancelButton = itemView.findViewById(R.id.cancel);
            this.backCard = itemView.findViewById(R.id.back_card);
            this.moreButton = itemView.findViewById(R.id.more);
            // Both buttons share this holder as their listener; onClick tells them apart by view
            // id.
            cancelButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap on the cancel button of a non-cancellable row is ignored; a tap on more always
            // reports the item.
            if (v.getId() == R.id.cancel && this.cancellable) {
                listener.onCancel(items.get(position));
            }
            if (v.getId() == R.id.more) {
                listener.onView(items.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_home_withdraw_list_item, parent, false);
        return new WithdrawalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            WithdrawalViewHolder viewHolder = (WithdrawalViewHolder) holder;
            // Cleared first because holders are recycled and may still hold true from a previous
            // row, also when binding this one throws.
            viewHolder.cancellable = false;
            DepositRequest item = this.items.get(i);
            // Stored so that clicks look up the item this holder currently shows.
            viewHolder.position = i;
            viewHolder.cancelTransparent.setVisibility(View.VISIBLE);
            viewHolder.dateRequest.setText(item.getRequestDate() + " - " + item.getRequestTime());
            viewHolder.dateDo.setText(item.getDoDate() + " - " + item.getDoTime());
            viewHolder.price.setText(PriceFormatter.format(item.getAmount()));
            viewHolder.state.setText(item.getStateTitle());
            viewHolder.codeRequest.setText(item.getCode());
            // only status 3 can be cancelled
            if (item.getStatus() == 3) {
                viewHolder.cancellable = true;
                // Cancellable rows get the error colour on the cancel icon and title; other rows
                // are greyed out.
                viewHolder.cancelIcon.setTextColor(activity.getResources().getColor(R.color.colorError));
                viewHolder.cancelTitle.setTextColor(activity.getResources().getColor(R.color.colorError));
            } else {
                viewHolder.cancelIcon.setTextColor(activity.getResources().getColor(R.color.colorGrayTransparent));
                viewHolder.cancelTitle.setTextColor(activity.getResources().getColor(R.color.colorGrayTransparent));
            }
            // The neutral background is set first so a recycled card loses a previous row's tint.
            // Statuses 5, 6 and 4 then override it with the error, success and warning colours,
            // e.g. status 6 ends with colorBackgroundSuccess.
            viewHolder.backCard.setBackgroundColor(activity.getResources().getColor(R.color.colorBackground));
            if (item.getStatus() == 5) {
                viewHolder.backCard.setBackgroundColor(activity.getResources().getColor(R.color.colorBackgroundError));
            } else if (item.getStatus() == 6) {
                viewHolder.backCard.setBackgroundColor(activity.getResources().getColor(R.color.colorBackgroundSuccess));
            } else if (item.getStatus() == 4) {
                viewHolder.backCard.setBackgroundColor(activity.getResources().getColor(R.color.colorBackgroundWarning));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
