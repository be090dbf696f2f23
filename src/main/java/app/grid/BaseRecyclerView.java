/*
 * Abstract RecyclerView base, constructed from a Context alone, for the grid view.
 */
package app.grid;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

}
