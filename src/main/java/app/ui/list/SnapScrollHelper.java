/*
 * Turns a vertical RecyclerView into a snapping wheel for CircularNumberAdapter. attach waits for
 * the first pre-draw to measure the view, read the row height from a dimension resource and set
 * both offsets to centre one row, then installs a vertical layout manager, a scroll listener and
 * the adapter. The listener sums dy into scrolledDistance; when scrolling stops, snapToNearest
 * rounds that distance to a whole row and scrolls the remainder, and updateSelection passes the
 * centred raw index to the adapter. A delayed runnable makes the opening scroll to the requested
 * index.
 */
package app.ui.list;

import android.content.Context;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.gharzolhasaneh.android.R;

public class SnapScrollHelper {
    public CircularNumberAdapter adapter;
    public float startOffset;
    public float anchorOffset;
    /**
     * Pixel height of one row; it is zero until onPreDraw sets it, and the index arithmetic
     * divides by it.
     */
    public float itemSize;
    public int viewHeight;
    /**
     * Vertical pixels scrolled since onPreDraw reset it; positions come from this sum rather than
     * from the layout manager.
     */
    public int scrolledDistance;
    /**
     * Added to the index worked out from scrolling to give the adapter's selected raw position:
     * the centre row of the five the wheel shows.
     */
    public int itemOffset = 2;
    public Context context;

    public SnapScrollHelper(Context context, CircularNumberAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    private void snapToNearest(RecyclerView recyclerView) {
        // With itemSize 64, equal offsets and scrolledDistance 150, this gives round(2.34) = 2,
        // and scrollToItem then moves by 128 - 150 = -22 pixels.
        int calculatedIndex =
                Math.round(
                        (scrolledDistance + anchorOffset - startOffset) / itemSize
                );
        if (calculatedIndex == -1) {
            calculatedIndex = 0;
        } else if (calculatedIndex >= recyclerView.getAdapter().getItemCount() - 2) {
            calculatedIndex = calculatedIndex - 1;
        }
        scrollToItem(recyclerView, calculatedIndex);
    }

    private void scrollToItem(RecyclerView recyclerView, int index) {
        float deltaY =
                (index * itemSize)
                        + startOffset
                        - anchorOffset
                        - scrolledDistance;
        // scrollBy calls onScrolled, which adds the pixels moved to scrolledDistance, so
        // updateSelection below sees the snapped distance; the cast drops any fraction of a pixel.
        if (deltaY != 0) {
            recyclerView.scrollBy(0, (int) deltaY);
        }
        updateSelection();
    }

    private void updateSelection() {
        int calculatedIndex =
                Math.round(
                        (scrolledDistance + anchorOffset - startOffset) / itemSize
                ) + itemOffset;
        adapter.setSelectedIndex(calculatedIndex);
    }

    public void attach(RecyclerView recyclerView, CircularNumberAdapter adapter, int selectedIndex, int selectedIndexOffset) {
        if (recyclerView != null) {
            // Posted 250 ms later; the scroll only moves rows if the pre-draw listener below has
            // set itemSize and the adapter by then.
            recyclerView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Scrolled by pixels, so onScrolled counts them and the centre row is the
                            // selection set at the end of onPreDraw.
                            recyclerView.scrollBy(0, (int) ((selectedIndex - itemOffset + selectedIndexOffset) * itemSize));
                            // With selectedIndex 10, offset 0 and itemSize 64, the scroll is 8 ×
                            // 64 = 512 px, and this gives round(512 / 64) + 2 = 10.
                            updateSelection();
                        }
                    },
                    250
            );
        } else {
            return;
        }

        recyclerView
                .getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                // Removed at once so the setup runs on the first frame only;
                                // returning true lets that frame draw.
                                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                viewHeight = recyclerView.getMeasuredHeight();
                                itemSize = context.getResources().getDimension(R.dimen.dimen_sixty_four);
                                // Both offsets are the top of the centred row: a 320 px view with
                                // 64 px rows gives 128, with two rows above and two below.
                                startOffset = anchorOffset = (viewHeight - itemSize) / 2;
                                scrolledDistance = 0;

                                // Make this vertical
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                recyclerView.setLayoutManager(layoutManager);

                                recyclerView.addOnScrollListener(
                                        new RecyclerView.OnScrollListener() {

                                            @Override
                                            public void onScrollStateChanged(
                                                    RecyclerView rv, int newState) {
                                                super.onScrollStateChanged(rv, newState);
                                                synchronized (this) {
                                                /* snap to the nearest item once
                                                scrolling has stopped */
                                                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                                                    ) {
                                                        snapToNearest(rv);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onScrolled(
                                                    RecyclerView rv, int dx, int dy) {
                                                super.onScrolled(rv, dx, dy);
                                                scrolledDistance += dy;
                                            }
                                        });
                                recyclerView.setAdapter(adapter);
                                // Marks the requested row active before the delayed scroll;
                                // updateSelection in that runnable later recomputes it from the
                                // scroll.
                                adapter.setSelectedIndex(selectedIndex + selectedIndexOffset);
                                return true;
                            }
                        });
    }

}
