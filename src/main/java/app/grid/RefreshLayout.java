/*
 * Plain SwipeRefreshLayout with a Context-only constructor, base of GridRefreshLayout.
 */
package app.grid;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

}
