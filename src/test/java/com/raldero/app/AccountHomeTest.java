/*
 * Robolectric tests of the home screen after signIn cover the first-start guide, switching the
 * three bottom tabs, and a look code opening the web screen. The tab checks read which fragments
 * the support fragment manager has not hidden, and whether the tab's icon is selected.
 */
package com.raldero.app;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.NewUserActivity;
import com.raldero.app.activity.UserSpecialResultActivity;
import com.raldero.app.fragment.CircleFragment;
import com.raldero.app.fragment.HomeFragment;
import com.raldero.app.fragment.MineFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountHomeTest extends AccountBaseTest {

    /**
     * Keeps the manager's order; after a correct switch exactly one class remains, which tab
     * compares with a singleton list.
     */
    private static List<Class<?>> shownTabs(HomeActivity home) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        return shown;
    }

    /**
     * Checks that the chosen fragment is the only one shown and that its icon is selected; the
     * tests check the previous icon's deselection themselves.
     */
    private void tab(HomeActivity home, int tab, int icon, Class<?> fragment) {
        click(home, tab);
        advance(0);
        assertEquals(Collections.singletonList(fragment), shownTabs(home));
        assertTrue(home.findViewById(icon).isSelected());
    }

    @Test
    public void tabsSwitchAndTheGuideShowsOnlyOnTheFirstStart() {
        HomeActivity home = signIn();
        // On the first start, home opens NewUserActivity, and tv_start closes it.
        NewUserActivity guide = follow(home, NewUserActivity.class);
        click(guide, R.id.tv_start);
        assertTrue(guide.isFinishing());

        assertEquals(Collections.singletonList(HomeFragment.class), shownTabs(home));
        tab(home, R.id.rl_home_circle, R.id.iv_home_circle, CircleFragment.class);
        assertFalse(home.findViewById(R.id.iv_home_main).isSelected());
        tab(home, R.id.rl_home_mine, R.id.iv_home_mine, MineFragment.class);
        assertFalse(home.findViewById(R.id.iv_home_circle).isSelected());
        tab(home, R.id.rl_home_main, R.id.iv_home_main, HomeFragment.class);

        // A relaunch with the saved user reaches home again, and no guide is started this time.
        HomeActivity again = follow(launch(), HomeActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void webScreenOpensTheUrlItIsGiven() {
        HomeActivity home = signIn();
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.tv_special_result);
        UserSpecialResultActivity lookCode = follow(home, UserSpecialResultActivity.class);
        type(lookCode, R.id.et_keyword, "880001");
        click(lookCode, R.id.tv_submit);
        waitFor("the look code", lookCode::isFinishing);
        CommonWebActivity web = follow(lookCode, CommonWebActivity.class);
        // The URL joins the stub server's base, the typed code and full=1.
        assertEquals(server.url() + "/user/share/result?look_code=880001&full=1",
                shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
