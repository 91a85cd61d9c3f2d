package com.raldero.app;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.base.DataCenter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.bean.Circle;
import com.raldero.app.fragment.CircleFragment;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleListTest extends AppTestCase {

    /** Opens the circle tab and returns its three lists (大圈圈, 同龄圈, 班级圈) once each has loaded. */
    static ListView[] circleTab(AppTestCase t, HomeActivity home) {
        home.findViewById(R.id.rl_home_circle).performClick();
        ListView[] lists = new ListView[3];
        t.waitFor("the circle lists", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof CircleFragment && f.getView() != null) {
                    FragmentPagerAdapter pages = (FragmentPagerAdapter) ((android.support.v4.view.ViewPager) f.getView().findViewById(R.id.vp)).getAdapter();
                    for (int i = 0; i < 3; i++) {
                        View page = pages.getItem(i).getView();
                        lists[i] = page == null ? null : (ListView) page.findViewById(R.id.listview);
                    }
                }
            }
            return lists[2] != null && lists[0].getCount() > 0 && lists[1].getCount() > 0;
        });
        return lists;
    }

    /** The ids of a list's circles, in the order shown (the advertisment is 9001). */
    static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((Circle) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    /** Brings a row of the list into view and returns its view. */
    static View row(AppTestCase t, ListView list, int position) {
        list.setSelection(position);
        t.advance(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the list's refresh layout: down (dy > 0) at the top, or upwards after scrolling to the end. */
    static void drag(AppTestCase t, ListView list, int dy) {
        for (int i = 0; i < 100 && dy < 0 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight());
            t.advance(20);
        }
        View layout = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Calls the stub server directly, as the signed-in user, to set up state the app has no screen for. */
    static JsonObject api(String base, String path, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("client_type", "1");
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(base + path).post(form.build())
                .addHeader("Authorization", "Bearer " + DataCenter.user.getToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void threeListsByTypeWithTheAdvertismentThirdOpeningItsPage() {
        ListView[] lists = circleTab(this, signIn());
        waitFor("the class list", () -> lists[2].getCount() > 0);
        assertEquals(Arrays.asList(26, 25, 9001, 22, 21, 18, 17, 14, 13, 10, 9), ids(lists[0]));
        assertEquals(Arrays.asList(19, 15, 9001, 11), ids(lists[1]));
        assertEquals(Arrays.asList(16, 12, 9001, 8, 4), ids(lists[2]));

        row(this, lists[0], 2).findViewById(R.id.ll_body).performClick();
        CommonWebActivity page = follow((android.app.Activity) lists[0].getContext(), CommonWebActivity.class);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/ad?id=9001"));
        // the advertisment bound into a row that showed a post with pictures: its banner opens it too
        View ad = lists[0].getAdapter().getView(2, row(this, lists[0], 1), lists[0]);
        ad.findViewById(R.id.single_image).performClick();
        page = follow((android.app.Activity) lists[0].getContext(), CommonWebActivity.class);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/ad?id=9001"));
    }

    @Test
    public void loadMoreAsksForTheNextPageWhileThereIsOneAndRefreshStartsAgain() {
        ListView list = circleTab(this, signIn())[0];
        List<Integer> page2 = Arrays.asList(6, 5, 2, 1);
        drag(this, list, -200);
        waitFor("page 2", () -> list.getCount() == 15);
        assertEquals(page2, ids(list).subList(11, 15));
        // no next page: the load-more ends at once, and the list stays
        drag(this, list, -200);
        advance(500);
        assertEquals(15, list.getCount());
        // a pull at the top reloads the first page; paging then starts again
        list.setSelection(0);
        advance(50);
        drag(this, list, 200);
        waitFor("refresh", () -> list.getCount() == 11);
        drag(this, list, -200);
        waitFor("page 2 again", () -> list.getCount() == 15);
        assertEquals(page2, ids(list).subList(11, 15));
    }

    @Test
    public void classListIsEmptyWithoutAClass() throws IOException {
        HomeActivity home = signIn();
        ListView classList = circleTab(this, home)[2];
        waitFor("the class list", () -> classList.getCount() > 0);
        // a second child, with no kindergarten, becomes the one in use
        JsonObject user = api(server.url(), "/user/children/register", "name", "二宝", "birthday", "2023-01-01", "sex", "2");
        String child = user.getAsJsonObject("user").getAsJsonArray("childrens").get(1).getAsJsonObject().get("id").getAsString();
        api(server.url(), "/user/use_child", "child_id", child);

        drag(this, classList, 200);
        waitFor("the emptied class list", () -> classList.getCount() == 0);
        assertEquals(View.VISIBLE, classList.getEmptyView().getVisibility());
    }
}
