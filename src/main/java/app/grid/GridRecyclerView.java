/*
 * RecyclerView used by GridRefreshLayout; configure installs a grid layout manager and adapter and
 * returns itself for chaining.
 */
package app.grid;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends BaseRecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView configure(GridLayoutManager manager, RecyclerView.Adapter adapter) {
        setLayoutManager(manager);
        // Item change animations are turned off.
        setItemAnimator(null);
        setAdapter(adapter);
        return this;
    }
}
