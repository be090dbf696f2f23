/*
 * Binds MenuItem rows into a RecyclerView and turns a tap on a row into one MenuActions call
 * chosen by that row's key. updateItems replaces the list. Each bound holder remembers its item's
 * key, and its click handler compares that key against user, about, card and finger, ignoring
 * case.
 */
package app.home.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewSpecial;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private MenuActions menuActions;


    /**
     * The adapter's own list. updateItems copies entries into it, so later changes to the caller's
     * list do not affect the rows shown.
     */
    private List<MenuItem> items = new ArrayList<>();

    public MenuAdapter(BaseActivity baseActivity, MenuActions menuActions) {
        this.menuActions = menuActions;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties and then refills this adapter's list, and tells the RecyclerView to redraw every
     * row.
     */
    public void updateItems(List<MenuItem> items) {
        this.items.clear();
        notifyDataSetChanged();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        try {
            // The key is stored at bind time, so a recycled holder dispatches for the item it
            // currently shows.
            holder.key = items.get(position).getKey();
            holder.titleView.setText(items.get(position).getTitle());

        } catch (Exception e) {

        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_home_menu_item, viewGroup, false);
        return new MenuViewHolder(v);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextViewSpecial titleView;
        public String key;

        public MenuViewHolder(View v) {
            super(v);

            titleView = (TextViewSpecial) v.findViewById(R.id.title);

            v.setOnClickListener(MenuViewHolder.this);
        }

        @Override
        public void onClick(View v) {

            // Each key is checked separately. A key that matches none of the four strings does
            // nothing.
            if (key.equalsIgnoreCase("user")) {
                menuActions.openUserProfile();
            }
            if (key.equalsIgnoreCase("about")) {
                menuActions.openAboutPage();
            }
            if (key.equalsIgnoreCase("card")) {
                menuActions.openCards();
            }
            if (key.equalsIgnoreCase("finger")) {
                menuActions.toggleFingerprint();
            }
        }

    }

}
