/*
 * Tests the my-collections screen that is reached from the mine tab. The tests collect circles
 * from the 大圈圈 list, find them on that screen, uncollect one to drop its row, and page the list
 * with a drag at its end. They use the list helpers of CircleListTest and CircleInfoTest, and the
 * ids and counts they expect follow from the stub server's seed data.
 */
package com.raldero.app;

import android.widget.ListView;
import android.widget.TextView;

import com.raldero.app.activity.CircleCollectionsActivity;
import com.raldero.app.activity.CircleInfoActivity;
import com.raldero.app.activity.HomeActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import static com.raldero.app.CircleInfoTest.openDetail;
import static com.raldero.app.CircleListTest.api;
import static com.raldero.app.CircleListTest.circleTab;
import static com.raldero.app.CircleListTest.drag;
import static com.raldero.app.CircleListTest.ids;
import static com.raldero.app.CircleListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleCollectionsTest extends AppTestCase {

    /**
     * Switches to the mine tab and waits until its collections entry exists. It then follows the
     * intent that home started, so the list it returns belongs to the new screen.
     */
    private ListView openCollections(HomeActivity home) {
        home.findViewById(R.id.rl_home_mine).performClick();
        waitFor("the mine tab", () -> home.findViewById(R.id.ll_mycollection) != null);
        home.findViewById(R.id.ll_mycollection).performClick();
        return follow(home, CircleCollectionsActivity.class).findViewById(R.id.listview);
    }

    /**
     * Taps a row's collect button and waits until that row's count reads the given text. The row
     * is fetched again on each check, because row scrolls the list and returns whichever child now
     * shows that position.
     */
    private void collect(ListView list, int position, String count) {
        row(this, list, position).findViewById(R.id.ll_collection).performClick();
        waitFor("the collection", () -> count.equals(((TextView) row(this, list, position).findViewById(R.id.tv_collection)).getText().toString()));
    }

    @Test
    public void myCollectionsShowTheCollectedCirclesAndUncollectingRemovesTheRow() {
        HomeActivity home = signIn();
        ListView circles = circleTab(this, home)[0];
        // Each expected count is the seeded count plus one; circle 26 goes from 4 to 5.
        collect(circles, 0, "5");
        collect(circles, 1, "11");
        // Scrolls 大圈圈 back to the top so that the later downward drag starts a refresh and not a
        // scroll.
        circles.setSelection(0);
        advance(50);
        ListView mine = openCollections(home);
        waitFor("the collections", () -> mine.getCount() == 2);
        // 大圈圈 keeps its list, and a reload of it that ends while the collections show goes to it alone
        Object first = circles.getItemAtPosition(0);
        drag(this, circles, 200);
        waitFor("the reload of 大圈圈", () -> circles.getItemAtPosition(0) != first);
        // The collections list still holds its two rows, so the reload of 大圈圈 did not replace
        // them.
        assertEquals(Arrays.asList(26, 25), ids(mine));
        assertEquals(Arrays.asList(26, 25, 9001, 22, 21, 18, 17, 14, 13, 10, 9), ids(circles));

        row(this, mine, 0).findViewById(R.id.ll_collection).performClick();
        waitFor("the row to go", () -> mine.getCount() == 1);
        assertEquals(Arrays.asList(25), ids(mine));
        // a like in the detail opened from here shows in both
        CircleInfoActivity info = openDetail(this, mine, 0);
        info.findViewById(R.id.ll_bottom_admire).performClick();
        waitFor("the like", () -> "8".equals(((TextView) info.findViewById(R.id.tv_bottom_admire)).getText().toString()));
        assertTrue(info.findViewById(R.id.iv_bottom_admire).isSelected());
        assertTrue(row(this, mine, 0).findViewById(R.id.iv_admire).isSelected());
    }

    @Test
    public void myCollectionsPage() throws IOException {
        HomeActivity home = signIn();
        // Collects circles 1 to 11 directly on the server, which is one more than a first page of
        // ten.
        for (int id = 1; id <= 11; id++) {
            api(server.url(), "/evaluate/circle_collection", "circle_id", String.valueOf(id));
        }
        ListView mine = openCollections(home);
        waitFor("the first page", () -> mine.getCount() == 10);
        // A negative dy first scrolls to the end, and the drag upwards there asks for the second
        // page.
        drag(this, mine, -200);
        waitFor("the second page", () -> mine.getCount() == 11);
        // Circle 1 is the single row of the second page, at index 10.
        assertEquals(1, (int) ids(mine).get(10));
    }
}
