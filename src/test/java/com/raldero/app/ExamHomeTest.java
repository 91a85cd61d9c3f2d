/*
 * Tests the home tab's exam cards and what starting an exam leads to, using the shared
 * ExamFlowTest helpers. Once an exam has a record, starting it again opens a result dialog instead
 * of the exam. That dialog leads to the report, the age archive or a confirmed retake. The class
 * also covers the results screen with its archive and trends tabs, and checks that each exam
 * screen opened with an empty intent shows a toast and finishes.
 */
package com.raldero.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.view.PagerPointer;
import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamAnalyseActivity;
import com.raldero.app.activity.ExamHistoryActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.activity.ExamResultActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.UserSpecialResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamHomeTest extends ExamFlowTest {

    @Test
    public void homeTabShowsACardPerExamWithDots() {
        HomeActivity home = home();
        // The title joins the child's name and age.
        assertEquals("小宝-3岁1个月", text(home, R.id.head_title));
        assertEquals("宝宝成长测评", text(card(home, 0), R.id.tv_name));
        assertEquals("综合能力测评", text(card(home, 1), R.id.tv_name));
        PagerPointer dots = home.findViewById(R.id.pager_pointer);
        assertEquals(2, dots.getChildCount());
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(1);
        // Only the dot at the pager's current index uses green_dot.
        assertEquals(R.drawable.green_dot, image(dots.getChildAt(1)));
        assertEquals(R.drawable.gray_dot, image(dots.getChildAt(0)));

        card(home, 1).findViewById(R.id.iv_info).performClick();
        // Card 1's info link carries type_id=2.
        assertEquals(server.url() + "/exam/info?type_id=2", startedIntent(home, CommonWebActivity.class).getStringExtra("url"));
        home.findViewById(R.id.tv_special_result).performClick();
        assertEquals("提取码", text(started(home, UserSpecialResultActivity.class), R.id.head_title));
    }

    @Test
    public void aDoneExamOpensTheDialogOfItsResult() {
        HomeActivity home = home();
        start(home, 0);
        // The record id is read from the end screen's intent so that it can be matched against the
        // report opened later from the dialog.
        int record = takeExam(started(home, ExamActivity.class), R.id.tv_subject_btn2).getIntent().getIntExtra("record_id", 0);

        // Each check taps start again because every start opens a fresh dialog; dialogWith waits
        // until a showing dialog holds the given row.
        start(home, 0);
        View result = dialogWith(R.id.rl_record_report);
        assertEquals("3岁-3岁6个月", text(result, R.id.tv_age));
        // Answering every question with the second button fills three stars but not the fourth,
        // against five with the first button.
        assertEquals(R.drawable.icon_star_full, image(result, R.id.iv_star3));
        assertNotEquals(R.drawable.icon_star_full, image(result, R.id.iv_star4));
        result.findViewById(R.id.rl_record_report).performClick();
        Intent report = startedIntent(home, ExamRecordInfoActivity.class);
        assertEquals(record, report.getIntExtra("record_id", 0));
        assertEquals(7, report.getIntExtra("level_id", 0));

        start(home, 0);
        dialogWith(R.id.rl_record_age).findViewById(R.id.rl_record_age).performClick();
        // The age row of card 0's dialog opens the archive with type_id 1.
        assertEquals(1, startedIntent(home, ExamHistoryActivity.class).getIntExtra("type_id", 0));

        start(home, 0);
        dialogWith(R.id.rl_record_restart).findViewById(R.id.rl_record_restart).performClick();
        // A restart asks for confirmation; confirming retakes the same level (7) under the same
        // age name.
        assertEquals("您确定要重新测试吗？", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        dialog().findViewById(R.id.tv_positive).performClick();
        Intent retake = startedIntent(home, ExamActivity.class);
        assertEquals(7, retake.getIntExtra("level_id", 0));
        assertEquals("3岁-3岁6个月", retake.getStringExtra("age_name"));
    }

    @Test
    public void resultsScreenHasArchiveAndTrendsTabsAndMineOpensTheArchive() {
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(1);
        // With card 1 current, the header's right button opens results for type_id 2, so the
        // current card decides the type.
        home.findViewById(R.id.head_right).performClick();
        ExamResultActivity results = started(home, ExamResultActivity.class);
        assertEquals(2, results.getIntent().getIntExtra("type_id", 0));
        ViewPager tabs = results.findViewById(R.id.vp);
        // The archive's card pager is looked up inside the first fragment's view, since the
        // screen's own vp lookup gives the tab pager.
        ViewPager cards = results.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vp);
        waitFor("archive cards", () -> cards.getAdapter() != null && cards.getAdapter().getCount() == 6);
        ViewGroup indicator = results.findViewById(R.id.indicator);
        assertEquals("趋势分析", ((TextView) indicator.getChildAt(1)).getText().toString());
        // Tapping the second indicator label moves the tab pager to 1, and its WebView has loaded
        // a page.
        indicator.getChildAt(1).performClick();
        assertEquals(1, tabs.getCurrentItem());
        assertNotNull(shadowOf((WebView) results.findViewById(R.id.wv)).getLastLoadedUrl());

        // Wheel row 1 opens the archive with type_id 2, the same type as card 1.
        mineEntry(home, R.id.ll_history, 1);
        ExamHistoryActivity archive = started(home, ExamHistoryActivity.class);
        assertEquals("测评档案", text(archive, R.id.head_title));
        ViewPager archiveCards = archive.findViewById(R.id.vp);
        waitFor("archive cards", () -> archiveCards.getAdapter() != null && archiveCards.getAdapter().getCount() == 6);
        assertEquals(2, archive.getIntent().getIntExtra("type_id", 0));
    }

    @Test
    public void examScreensWithoutTheirIdToastAndClose() {
        signIn();
        // An empty intent carries no type id, so the archive toasts and finishes.
        ExamHistoryActivity archive = open(ExamHistoryActivity.class, new Intent());
        assertEquals("测评历史初始化失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(archive.isFinishing());
        assertTrue(open(ExamAnalyseActivity.class, new Intent()).isFinishing());
        assertTrue(open(ExamResultActivity.class, new Intent()).isFinishing());
        // Only the latest toast can be read, so the toasts of the analysis and results screens go
        // unchecked; they are only asserted to finish.
        assertTrue(open(ExamActivity.class, new Intent()).isFinishing());
        assertEquals("测评题初始化失败，请稍后再试", ShadowToast.getTextOfLatestToast());

        ExamRecordInfoActivity report = open(ExamRecordInfoActivity.class, new Intent());
        assertTrue(report.isFinishing());
        // The report finishes without setting a list adapter.
        assertNull(((ListView) report.findViewById(R.id.listview)).getAdapter());
        assertEquals("测评记录初始化失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
