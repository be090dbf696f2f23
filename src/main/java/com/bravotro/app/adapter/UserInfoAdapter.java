/*
 * Binds a list of UserInfoItem to RecyclerView rows. onCreateViewHolder inflates one row layout,
 * and the holder looks up its two TextViews once. onBindViewHolder copies the item's title and
 * value into them.
 */
package com.bravotro.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.gharzolhasaneh.android.R;

import java.util.List;

/**
 * Rows of the profile screen (layout activity_home_user_item: label "title", value "value").
 */
public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoViewHolder> {
    private List<UserInfoItem> items;

    /**
     * The activity argument is not stored; the list itself is kept rather than copied.
     */
    public UserInfoAdapter(Activity activity, List<UserInfoItem> items) {
        this.items = items;
    }

    public class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder, so rebinding a recycled row does no lookups.
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets its layout params.
        return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_home_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserInfoViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.valueView.setText(items.get(position).getValue());
    }
}
