/*
 * Tracks scrolling in a StaggeredGridLayoutManager list and asks subclasses for the next page when
 * the end is near. Each scroll reads the child count, the item count and the first fully visible
 * position of the first span. It arms itself once the item count grows past previousTotal + 1,
 * then fires onLoadNextPage once for that growth.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public int currentPage = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount, position;
    private boolean loading = true;
    public int previousTotal = 0;
    public int visibleThreshold = 1;
    private StaggeredGridLayoutManager layoutManager;


    public EndlessScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public int getPosition() {
        return position;
    }

    public abstract void onLoadNextPage(int currentPage);

    public abstract void onFirstVisibleItemChanged(int position);

    public abstract void onScrollPositionChanged(int position);


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        position = recyclerView.computeVerticalScrollOffset();

        int[] firstVisibleItems = null;

        firstVisibleItems = layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);

        // When no item is fully visible, firstVisibleItem keeps its previous value.
        if (firstVisibleItems[0] == -1) {
            firstVisibleItems[0] = 0;
        } else if (firstVisibleItems != null && firstVisibleItems.length > 0) {
            firstVisibleItem = firstVisibleItems[0];
        }

        // With no children shown, the counters reset so the next data set starts over.
        if (visibleItemCount == 0) {
            previousTotal = 0;
            loading = true;
        }

        if (loading && totalItemCount > previousTotal + 1) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With a total of 20, 6 visible and a threshold of 1, this fires when firstVisibleItem
        // reaches 13. currentPage then goes from 1 to 2, and it stays disarmed until the total
        // exceeds 21.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadNextPage(currentPage);
            loading = true;
        }
        onFirstVisibleItemChanged(firstVisibleItem);
        // Receives firstVisibleItem, not the pixel offset held in position.
        onScrollPositionChanged(firstVisibleItem);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
