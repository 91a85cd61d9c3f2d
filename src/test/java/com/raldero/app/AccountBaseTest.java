package com.raldero.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.base.DataCenter;
import com.base.view.wheelview.WheelView;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.SettingActivity;
import com.raldero.app.activity.StartActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account tests that several of them take through the app's screens. */
public abstract class AccountBaseTest extends AppTestCase {

    /** Starts the app again from the launcher, as after the process ended: only the saved user is left. */
    protected LoginActivity launch() {
        DataCenter.user = null;
        StartActivity start = open(StartActivity.class, null);
        advance(1500);
        return follow(start, LoginActivity.class);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the screen has started another one (after a server reply). */
    protected void waitForStart(Activity screen) {
        waitFor(screen.getClass().getSimpleName() + " to open a screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** Home, past the first-start guide: the mine tab, then its settings icon. */
    protected SettingActivity openSettings(HomeActivity home) {
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.rl_home_mine);
        advance(0);
        click(home, R.id.iv_setting);
        return follow(home, SettingActivity.class);
    }

    /** Drags the wheel slowly, a pixel at a time as a finger would, until it rests on the item, and lifts. */
    protected static void dragTo(WheelView wheel, int item) {
        long t = SystemClock.uptimeMillis();
        float y = 500;
        float step = item > wheel.getCurrentItem() ? -1 : 1;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 0; i < 400 && wheel.getCurrentItem() != item; i++) {
            y += step;
            t += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        t += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        assertEquals(item, wheel.getCurrentItem());
    }

    /** Whether the wheel holds any items: a finger put on it is taken only then. */
    protected static boolean hasItems(WheelView wheel) {
        long t = SystemClock.uptimeMillis();
        boolean taken = wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 500, 0));
        return taken;
    }

    /** Opens the region sheet and waits until its district wheel is filled. */
    protected Dialog regionSheet(Activity screen) {
        click(screen, R.id.ll_location);
        waitFor("the region sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasItems(ShadowDialog.getLatestDialog().findViewById(R.id.wv_district)));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the region row while the server has no provinces (no sheet; they are asked for once),
     * then opens the region sheet, turns the province wheel to 广东省 and on to 浙江省 before 广东省's
     * cities arrive, back to 广东省 once 浙江省's districts are in (by then 广东省's cities are too),
     * picks the second district of its first city, and confirms.
     */
    protected void pickRegionComingBack(Activity screen) {
        tapRegionWithNoProvinces(screen);
        click(screen, R.id.ll_location);
        waitFor("the region sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wv_province) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView province = sheet.findViewById(R.id.wv_province);
        WheelView city = sheet.findViewById(R.id.wv_city);
        WheelView district = sheet.findViewById(R.id.wv_district);
        waitFor("北京市's districts", () -> hasItems(district));
        dragTo(province, 2);
        dragTo(province, 3);
        waitFor("浙江省's districts", () -> hasItems(district));
        dragTo(province, 2);
        assertTrue("广东省's cities are cached", hasItems(city));
        waitFor("广州市's districts", () -> hasItems(district));
        dragTo(district, 1);
        sheet.findViewById(R.id.ll_dialog_time_ok).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("广东省 广州市 越秀区", text(screen, R.id.tv_location));
    }
}
