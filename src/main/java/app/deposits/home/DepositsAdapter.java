/*
 * Shows a list of deposit requests as RecyclerView rows and sends each row's "more" and cancel
 * taps to an ActionListener. The adapter owns its item list: addItems appends and clear empties
 * it, each followed by a full refresh. updateItem changes the state of rows already shown in
 * place. Each bound holder records its adapter position and whether cancel is allowed, and its
 * click handler uses both to pick the item it reports.
 */
package app.deposits.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewFontIcon;
import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import java.util.ArrayList;
import java.util.List;

import com.bravotro.base.activity.BaseActivity;
import app.deposits.data.DepositRequest;
import deposit.DepositDetail;
import app.util.PriceFormatter;

public class DepositsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter, starts empty and changes only through addItems, clear and updateItem;
     * holders index into it with their stored position.
     */
    private List<DepositRequest> items;
    private BaseActivity activity;
    private ActionListener listener;

    public DepositsAdapter(BaseActivity activity, ActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    /**
     * Looks up every child view once when the holder is created. Clicks on the cancel and more
     * views come back to this holder.
     */
    public class DepositViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cancelButton;
        public View cancelTransparent;
        public View backCard;
        public View moreButton;
        public TextViewFontIcon cancelIcon;
        public TextViewSpecial cancelTitle;
        public TextViewSpecialPersianNumber dateRequest;
        public TextViewSpecialPersianNumber dateDo;
        public TextViewSpecialPersianNumber price;
        public TextViewSpecialPersianNumber state;
        public TextViewSpecialPersianNumber codeRequest;
        /**
         * Set on every bind; onClick uses it to fetch the item, so a click resolves to whatever
         * item was bound last at this index.
         */
        public int position;
        /**
         * Set true during binding only for status 3, so a tap on cancel for any other row is
         * ignored rather than reported.
         */
        public boolean cancelable = false;

        public DepositViewHolder(View view) {
            super(view);
            cancelIcon = (TextViewFontIcon) view.findViewById(R.id.cancel_icon);
            cancelTitle = (TextViewSpecial) view.findViewById(R.id.cancel_title);
            dateRequest = (TextViewSpecialPersianNumber) view.findViewById(R.id.date_request);
            dateDo = (TextViewSpecialPersianNumber) view.findViewById(R.id.date_do);
            price = (TextViewSpecialPersianNumber) view.findViewById(R.id.price);
            state = (TextViewSpecialPersianNumber) view.findViewById(R.id.state);
            codeRequest = (TextViewSpecialPersianNumber) view.findViewById(R.id.code_request);
            cancelTransparent = (View) view.findViewById(R.id.cancel_transparent);
            cancelButton = (View) view.findViewById(R.id.cancel);
            backCard = (View) view.findViewById(R.id.back_card);
            moreButton = (View) view.findViewById(R.id.more);
            cancelButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancel) {
                // The cancel view still takes clicks when not cancelable; it is greyed out in
                // onBindViewHolder and this check drops the tap.
                if (cancelable)
                    listener.onCancel(items.get(position));
            }
            if (v.getId() == R.id.more) {
                listener.onDetails(items.get(position));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_home_deposits_list_item, parent, false);
        return new DepositViewHolder(view);
    }

    /**
     * Matches rows by code, ignoring case, and updates every match, so duplicate codes all change.
     * Each matched row gets its own notifyItemChanged instead of a full refresh.
     */
    public void updateItem(DepositDetail depositDetail) {
        for (int i = 0; i < items.size(); i++) {
            // The catch is inside the loop, so a failure on one item, such as a null code from
            // depositDetail, skips that item and the loop goes on.
            try {
                if (depositDetail.getCode().equalsIgnoreCase(items.get(i).getCode())) {
                    items.get(i).updateState(depositDetail.getStateTitle(), depositDetail.getStatus());
                    notifyItemChanged(i);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            DepositViewHolder viewHolder = (DepositViewHolder) holder;
            // Reset before anything that can throw because holders are recycled. Without it, a row
            // could keep cancel enabled from an item bound earlier.
            viewHolder.cancelable = false;
            DepositRequest item = items.get(position);
            // Stored so the holder's click handler can find this item without another lookup.
            viewHolder.position = position;
            // Cancel's colours are set on both branches below, so a recycled holder never keeps a
            // previous item's colours.
            viewHolder.cancelTransparent.setVisibility(View.VISIBLE);
            viewHolder.dateRequest.setText(item.getRequestDate() + " - " + item.getRequestTime());
            viewHolder.dateDo.setText(item.getDoDate() + " - " + item.getDoTime());
            viewHolder.price.setText(PriceFormatter.format(item.getAmount()));
            viewHolder.state.setText(item.getStateTitle());
            viewHolder.codeRequest.setText(item.getCode());

            // Status 3 is the only value that makes cancel usable. Any other status leaves
            // cancelable false from the reset above.
            if (item.getStatus() == 3) {
                viewHolder.cancelable = true;
                viewHolder.cancelIcon.setTextColor(activity.getResources().getColor(R.color.colorError));
                viewHolder.cancelTitle.setTextColor(activity.getResources().getColor(R.color.colorError));
            } else {
                viewHolder.cancelIcon.setTextColor(activity.getResources().getColor(R.color.colorGrayTransparent));
                viewHolder.cancelTitle.setTextColor(activity.getResources().getColor(R.color.colorGrayTransparent));
            }

            // Set to the default first so a recycled card does not keep a colour from an earlier
            // item. Statuses 5, 6 and 4 then override it, and any other status keeps the default.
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

    /**
     * Appends after the current rows rather than replacing them, which is how paged results build
     * up.
     */
    public void addItems(List<DepositRequest> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting screen. onCancel is only called for rows whose status allowed
     * cancelling when they were bound.
     */
    public interface ActionListener {
        void onDetails(DepositRequest item);

        void onCancel(DepositRequest item);
    }
}
