/*
 * Tests EndlessScrollListener's paging on a real RecyclerView inside a bare activity. The list is
 * a two-column staggered grid of 24 cells, each 200 px tall, in a 480x800 window, and an anonymous
 * listener records each page number it is asked to load. Scrolling in 400 px steps shows that
 * nothing is asked for early, that the request comes near the end, and that it comes only once
 * while no items are added.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The template grid's paging (AEListActivity): scrolling to the end of a page asks for the next one. */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void scrollingToTheEndAsksForTheNextPageOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(grid);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                // Each cell is 200 px tall. Twelve rows of two make 2400 px of content, and the
                // window is 800 px tall, so the list can scroll only 1600 px in all.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 24;
            }
        });
        // A final list, because the anonymous listener captures it.
        final List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(grid) {
            @Override
            public void onLoadNextPage(int currentPage) {
                pages.add(currentPage);
            }

            @Override
            public void onFirstVisibleItemChanged(int position) {
            }

            @Override
            public void onScrollPositionChanged(int position) {
            }
        });
        // The fixed 480x800 size makes the visible rows and the scroll range predictable.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // Lets pending layout work run, so the list has rows before the first scroll.
        ShadowLooper.idleMainLooper();

        // After 400 px the window's lower edge is at 1200 px, which is row 6 of 12, still far from
        // the end.
        list.scrollBy(0, 400);
        assertTrue("a page is asked for only near the end", pages.isEmpty());
        // These ten steps ask for 4000 px, but the list stops after the remaining 1200 px, so the
        // later calls move nothing and cannot trigger a second request.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 400);
        }
        assertEquals("the next page is asked for once until more items arrive", 1, pages.size());
        // The first page asked for is 2. The cast unboxes the Integer, so the int overload of
        // assertEquals is used.
        assertEquals(2, (int) pages.get(0));
    }
}
