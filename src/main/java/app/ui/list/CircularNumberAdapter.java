/*
 * Feeds a wheel picker that seems endless: it holds the numbers min to max as strings, reports
 * Integer.MAX_VALUE items and maps each raw position onto the list by modulo. The raw position
 * equal to selectedIndex gets its own view type and layout, so setSelectedIndex redraws that row
 * with the active look. Single digits show with a leading zero.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.base.View.TextViewSpecialPersianNumber;
import com.bravotro.gharzolhasaneh.android.R;

import com.bravotro.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CircularNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;
    private int selectedIndex = 0;
    private int cycleSize = 0;

    public CircularNumberAdapter(BaseActivity activity, int min, int max) {
        items = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            items.add(String.valueOf(i));
        }
        // With min greater than max, cycleSize stays 0; binding then catches the division error,
        // while getSelectedItem throws ArithmeticException.
        cycleSize = items.size();
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        // Compared with the raw position, so only one row on the wheel, not every repeat of the
        // same number, uses the active layout.
        if (selectedIndex == position) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawPosition) {
        try {
            int position = rawPosition % cycleSize;
            if (holder instanceof NumberViewHolder) {
                NumberViewHolder numberViewHolder = (NumberViewHolder) holder;
                String item = items.get(position);
                numberViewHolder.position = rawPosition;
                // "7" is shown as "07".
                numberViewHolder.numberView.setText(item.length() == 1 ? "0" + item : item);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_circle_title_selected_deactive_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_circle_title_selected_active_item, parent, false);
        }
        return new NumberViewHolder(view);
    }

    public String getSelectedItem() {
        // selectedIndex is a raw position; with min 0 and max 59, raw 125 gives index 5, the
        // string "5".
        return items.get(selectedIndex % cycleSize);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        TextViewSpecialPersianNumber numberView;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
