/*
 * Tests the circle detail screen and how it stays in step with the list that opened it. The tests
 * cover likes and collections from a row or from the bottom bar, the header pictures, the hot
 * comments, paging of comments, and the picture preview opened from a row or from the detail. Two
 * static helpers are shared with the other circle tests. openDetail returns once comments have
 * loaded, and assertShows waits until every image in the preview is a bitmap 200 pixels wide.
 */
package com.raldero.app;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.previewlibrary.GPreviewActivity;
import com.raldero.app.activity.CircleInfoActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.bean.CircleComment;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;

import static com.raldero.app.CircleListTest.api;
import static com.raldero.app.CircleListTest.circleTab;
import static com.raldero.app.CircleListTest.drag;
import static com.raldero.app.CircleListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CircleInfoTest extends AppTestCase {

    /**
     * Returns a TextView's text as a String, so it can be compared with equals.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean selected(View parent, int id) {
        return parent.findViewById(id).isSelected();
    }

    /** Opens the detail of a row of a circle list, once its comments have loaded. */
    static CircleInfoActivity openDetail(AppTestCase t, ListView list, int position) {
        row(t, list, position).findViewById(R.id.ll_body).performClick();
        // The list's context is the activity that hosts it, and that activity started the detail.
        CircleInfoActivity info = t.follow((Activity) list.getContext(), CircleInfoActivity.class);
        ListView comments = info.findViewById(R.id.listview);
        t.waitFor("the comments", () -> comments.getCount() > 2);
        return info;
    }

    @Test
    public void likeAndCollectFromARowAndFromTheDetailsBottomBar() {
        ListView list = circleTab(this, signIn())[0];
        // circle 26: 14 likes, 4 collections, neither by this user
        row(this, list, 0).findViewById(R.id.ll_admire).performClick();
        // Reads the row again on each check, because its count changes only after the server
        // replies.
        waitFor("the like", () -> "15".equals(text(row(this, list, 0), R.id.tv_admire)));
        row(this, list, 0).findViewById(R.id.ll_collection).performClick();
        waitFor("the collection", () -> "5".equals(text(row(this, list, 0), R.id.tv_collection)));
        assertTrue(selected(row(this, list, 0), R.id.iv_admire));
        assertTrue(selected(row(this, list, 0), R.id.iv_collection));

        CircleInfoActivity info = openDetail(this, list, 0);
        // The bottom bar is searched from the window's decor view, so the whole screen is covered.
        View bar = info.getWindow().getDecorView();
        // The detail opens with the state set from the row, so both icons start selected.
        assertTrue(selected(bar, R.id.iv_bottom_admire));
        assertTrue(selected(bar, R.id.iv_bottom_collect));
        info.findViewById(R.id.ll_bottom_admire).performClick();
        // Unliking from the detail takes the count from 15 back to 14.
        waitFor("the unlike", () -> "14".equals(text(bar, R.id.tv_bottom_admire)));
        info.findViewById(R.id.ll_bottom_collect).performClick();
        waitFor("the uncollect", () -> "4".equals(text(bar, R.id.tv_bottom_collect)));
        assertFalse(selected(bar, R.id.iv_bottom_admire));
        assertFalse(selected(bar, R.id.iv_bottom_collect));
        // the list behind follows
        View row = row(this, list, 0);
        assertEquals("14", text(row, R.id.tv_admire));
        assertFalse(selected(row, R.id.iv_admire));
        // The row's collection icon is checked for its selected state only, not for its count.
        assertFalse(selected(row, R.id.iv_collection));
    }

    @Test
    public void detailShowsHeaderPicturesHotCommentsAndPagesItsComments() throws IOException {
        HomeActivity home = signIn();
        // circle 25: three pictures, comments 61 (2 likes) and 62; nine more make two pages
        for (int i = 0; i < 9; i++) {
            // Nine added comments plus the two seeded ones make 11, which is one more than a first
            // page of ten.
            api(server.url(), "/evaluate/create_comment", "circle_id", "25", "comment", "评论" + i);
        }
        // Row 1 of 大圈圈 is circle 25.
        CircleInfoActivity info = openDetail(this, circleTab(this, home)[0], 1);
        View page = info.getWindow().getDecorView();
        assertEquals("户外运动让宝宝更健康", text(page, R.id.tv_title));
        // Three pictures fill the first picture row up to its third slot and leave the second row
        // hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pics1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_pic3).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_pics2).getVisibility());
        LinearLayout hots = info.findViewById(R.id.ll_hots);
        // One hot comment shows, with the two likes of comment 61.
        assertEquals(1, hots.getChildCount());
        assertEquals("2", text(hots.getChildAt(0), R.id.tv_admire));

        // Liking the hot comment raises its count from 2 to 3.
        hots.getChildAt(0).findViewById(R.id.ll_admire).performClick();
        waitFor("the hot comment's like", () -> "3".equals(text(hots.getChildAt(0), R.id.tv_admire)));
        assertTrue(selected(hots.getChildAt(0), R.id.iv_admire));

        ListView comments = info.findViewById(R.id.listview);
        // The first page is 评论8 down to 评论0 and then comment 62, ten rows under the header.
        assertEquals(1 + 10, comments.getCount());
        assertEquals("评论8", ((CircleComment) comments.getItemAtPosition(1)).getContent());
        row(this, comments, 1).findViewById(R.id.ll_admire).performClick();
        waitFor("the comment's like", () -> "1".equals(text(row(this, comments, 1), R.id.tv_admire)));
        assertTrue(selected(row(this, comments, 1), R.id.iv_admire));

        // A drag upwards at the end loads page two, which holds only comment 61.
        drag(this, comments, -200);
        waitFor("the second page", () -> comments.getCount() == 1 + 11);
        assertEquals(61, ((CircleComment) comments.getItemAtPosition(11)).getId());
    }

    /** Waits until the preview shows the picture, loaded through the app's loader, at "i/n" ("" for a single one). */
    static void assertShows(AppTestCase t, GPreviewActivity preview, String url, String place) {
        // The URL at the preview's index extra must be the one that was tapped.
        assertEquals(url, preview.getIntent().getStringArrayListExtra("com.previewlibrary.urls")
                .get(preview.getIntent().getIntExtra("com.previewlibrary.index", 0)));
        ArrayList<View> found = new ArrayList<>();
        preview.getWindow().getDecorView().findViewsWithText(found, place, View.FIND_VIEWS_WITH_TEXT);
        // A non-empty place must appear as text somewhere in the preview, while an empty place
        // must find nothing.
        assertEquals(place.isEmpty(), found.isEmpty());
        // The pager is found by a fixed id, and its children are read as ImageViews.
        ViewGroup pager = preview.findViewById(0x00ff0001);
        // A drawable that is not a bitmap, or whose bitmap is not 200 wide, keeps the wait going.
        // An empty pager also keeps it going.
        t.waitFor("the picture", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
                if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap().getWidth() != 200) {
                    return false;
                }
            }
            return pager.getChildCount() > 0;
        });
    }

    @Test
    public void picturesOfARowAndOfTheDetailOpenThePreview() {
        HomeActivity home = signIn();
        ListView list = circleTab(this, home)[0];
        // Tapping the second picture in circle 25's row starts the preview from home, the host of
        // the list, at 2 of 3.
        row(this, list, 1).findViewById(R.id.iv_pic2).performClick();
        assertShows(this, follow(home, GPreviewActivity.class), server.url() + "/img/circle/25_2.png", "2/3");

        CircleInfoActivity info = openDetail(this, list, 1);
        // The third header picture of the detail opens the preview at 3 of 3.
        info.findViewById(R.id.iv_pic3).performClick();
        assertShows(this, follow(info, GPreviewActivity.class), server.url() + "/img/circle/25_3.png", "3/3");
    }
}
