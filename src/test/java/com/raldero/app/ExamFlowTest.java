package com.raldero.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.view.wheelview.WheelView;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamOverActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.NewUserActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the exam screens that the Exam*Test classes share. */
public abstract class ExamFlowTest extends AppTestCase {

    /** Signs in, leaves the first-run guide unopened, and waits for the home tab's exam cards. */
    protected HomeActivity home() {
        HomeActivity home = signIn();
        startedIntent(home, NewUserActivity.class);
        ViewPager vp = home.findViewById(R.id.vp);
        waitFor("exam cards", () -> vp.getAdapter().getCount() == 2);
        return home;
    }

    /** The home tab's card of the exam at the given index. */
    protected View card(HomeActivity home, int index) {
        Fragment tab = home.getSupportFragmentManager().getFragments().get(0);
        return tab.getChildFragmentManager().getFragments().get(index).getView();
    }

    /** Swipes the home tab to the exam's card and taps its start button. */
    protected void start(HomeActivity home, int index) {
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(index);
        card(home, index).findViewById(R.id.tv_start).performClick();
    }

    /** Opens the Mine tab's entry (测评档案 or 趋势分析) for the exam type at the given wheel row. */
    protected void mineEntry(HomeActivity home, int entry, int type) {
        home.findViewById(R.id.rl_home_mine).performClick();
        advance(0);
        home.findViewById(entry).performClick();
        ((WheelView) dialog().findViewById(R.id.wv_types)).setCurrentItem(type);
        dialog().findViewById(R.id.ll_dialog_time_ok).performClick();
    }

    /** Waits until a screen of the given type has been started, and takes its intent. */
    protected Intent startedIntent(Activity from, Class<?> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until a screen of the given type has been started, and opens it. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        return open(type, startedIntent(from, type));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that holds the given view to show. */
    protected View dialogWith(int id) {
        waitFor("dialog", () -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
        return dialog().getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static int image(View root, int id) {
        return image(root.findViewById(id));
    }

    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The exam's question page on show. */
    protected View page(ExamActivity exam) {
        ViewPager vp = exam.findViewById(R.id.vp);
        String no = String.valueOf(vp.getCurrentItem() + 1);
        for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && no.equals(text(v, R.id.tv_subject_title))) {
                return v;
            }
        }
        throw new AssertionError("no page " + no);
    }

    /** Taps the given button, then waits for the page to change (a new skill's is fetched first) or the exam to close. */
    protected void tap(ExamActivity exam, int button) {
        ViewPager vp = exam.findViewById(R.id.vp);
        int from = vp.getCurrentItem();
        exam.findViewById(button).performClick();
        waitFor("page after " + from, () -> vp.getCurrentItem() != from || exam.isFinishing());
    }

    /** Waits for the questions, answers each with the given answer button, and submits. */
    protected ExamOverActivity takeExam(ExamActivity exam, int answer) {
        ViewPager vp = exam.findViewById(R.id.vp);
        waitFor("questions", () -> vp.getAdapter().getCount() > 0);
        while (!exam.isFinishing()) {
            page(exam).findViewById(answer).performClick();
            tap(exam, R.id.tv_next);
        }
        return started(exam, ExamOverActivity.class);
    }

    /** The report's row of the skill at the given index (the list's header comes first). */
    protected static View row(ExamRecordInfoActivity report, int skill) {
        ListView rows = report.findViewById(R.id.listview);
        return rows.getAdapter().getView(skill + 1, null, rows);
    }

    /** Takes the exam of the given home card and opens its report from the end screen. */
    protected ExamRecordInfoActivity report(HomeActivity home, int index, int answer) {
        start(home, index);
        ExamOverActivity over = takeExam(started(home, ExamActivity.class), answer);
        over.findViewById(R.id.ll_report).performClick();
        ExamRecordInfoActivity report = started(over, ExamRecordInfoActivity.class);
        ListView rows = report.findViewById(R.id.listview);
        waitFor("report rows", () -> rows.getAdapter().getCount() > 1);
        return report;
    }
}
