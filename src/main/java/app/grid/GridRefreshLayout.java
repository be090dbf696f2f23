/*
 * Pull-to-refresh container around a right-to-left grid that asks for more pages as the user nears
 * the end. The constructor builds the GridRecyclerView, and setupGrid must then give the adapter,
 * column count and optional LoadMoreListener. EndlessScrollListener reads the shared layoutManager
 * to request pages through onLoadMore; a pull resets that paging and calls onRefreshed.
 */
package app.grid;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class GridRefreshLayout extends RefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private GridRecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private GridLayoutManager layoutManager;
    private LoadMoreListener loadMoreListener;

    public GridRefreshLayout(Context context, int maxItems) {
        super(context);
        initView(context);
    }

    public GridRefreshLayout setupGrid(RecyclerView.Adapter adapter, int itemsPerRow, final LoadMoreListener listener) {
        loadMoreListener = listener;
        // isLayoutRTL returns true, so items fill from the right whatever the locale; the field is
        // set here because the scroll listener's constructor reads its span count.
        GridLayoutManager manager = layoutManager = new GridLayoutManager(getContext(), itemsPerRow) {
            @Override
            protected boolean isLayoutRTL() {
                return true;
            }
        };
        recyclerView.configure(manager, adapter);
        // With a null listener no paging is attached, and onRefresh only hides the spinner.
        if (listener != null) {
            scrollListener = new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    listener.onLoadMore(page, totalItemsCount);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
        return this;
    }

    public void initView(Context context) {
        recyclerView = new GridRecyclerView(context);
        recyclerView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        addView(recyclerView);
        setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Posted to the view's message queue, so the spinner is hidden and the state reset after
        // the current callback returns.
        this.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                if (scrollListener != null) {
                    scrollListener.reset();
                }
                if (loadMoreListener != null) {
                    loadMoreListener.onRefreshed();
                }
            }
        });
    }

    public GridRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
    {
        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotal = 0;
        /**
         * Starts true so the first scroll only records the item count; it goes false each time the
         * count grows past previousTotal.
         */
        private boolean loading = true;
        private int startingPage = 0;

        public EndlessScrollListener()
        {
            // Threshold is 5 times getSpanCount(); for example, getSpanCount() returning 3 gives 15.
            visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {

            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if(loading && (totalItemCount > previousTotal))
            {
                loading = false;
                previousTotal = totalItemCount;
            }

            // ask for the next page once the threshold reaches past the end of the list
            if(!loading && firstVisibleItem + visibleThreshold > totalItemCount)
            {
                // Example: 3 columns gives threshold 15; with 20 items and first visible position
                // 6, 6 + 15 = 21 > 20, so page 1 is requested with total 20. No further page is
                // asked for until the count rises above 20 or reset runs.
                currentPage++;
                onLoadMore(currentPage, totalItemCount, view);
                loading = true;

            }
        }

        public void reset()
        {
            // Paging restarts, so the next request is page 1.
            currentPage = startingPage;
            previousTotal = 0;
            loading = true;
        }

        public abstract void onLoadMore(int page, int totalItemCount, RecyclerView view);

    }

    public interface LoadMoreListener {
        public void onLoadMore(int page, int totalItemCount);
        public void onRefreshed();
    }
}
