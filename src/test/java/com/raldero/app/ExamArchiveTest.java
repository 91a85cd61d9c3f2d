/*
 * Tests the exam archive, which shows one card per year with a grid of levels, and the trends
 * page; both are reached through the Mine tab's entries with mineEntry. The level helper reads
 * levels straight from the laid-out views and returns null until they exist, so each step first
 * polls it with waitFor. The first test covers three things: a level that doesn't fit the child's
 * age asks for confirmation before it starts, a finished level changes colour, and tapping that
 * level opens a result dialog that leads to the report.
 */
package com.raldero.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamAnalyseActivity;
import com.raldero.app.activity.ExamHistoryActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.activity.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExamArchiveTest extends ExamFlowTest {

    /** The level at the given index on the card of the given year, as on screen (null while the cards are rebuilt). */
    private static View level(ViewPager cards, String year, int index) {
        // Only the cards that the pager currently holds as child views are searched, not every
        // adapter position.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // The card is matched by its year label rather than by child index.
            if (year.equals(text(card, R.id.tv_age))) {
                View level = ((GridView) card.findViewById(R.id.gv_card_body)).getChildAt(index);
                // A grid cell that hasn't been laid out yet gives null instead of throwing, so
                // callers can keep polling.
                return level == null ? null : level.findViewById(R.id.ll_body);
            }
        }
        return null;
    }

    @Test
    public void archiveHasACardPerYearWhoseLevelsStartOrShowTheirExam() {
        HomeActivity home = home();
        mineEntry(home, R.id.ll_history, 0);
        ExamHistoryActivity archive = started(home, ExamHistoryActivity.class);
        ViewPager cards = archive.findViewById(R.id.vp);
        waitFor("cards", () -> level(cards, "4岁", 1) != null);
        assertEquals(6, cards.getAdapter().getCount());
        // The pager opens on the fourth of its six cards, not the first.
        assertEquals(3, cards.getCurrentItem());
        assertEquals(6, ((ViewGroup) archive.findViewById(R.id.pager_pointer)).getChildCount());
        assertEquals("3岁1个月", text(archive, R.id.child_age));
        assertEquals("3岁-3岁6个月", text(level(cards, "4岁", 0), R.id.tv_name));

        // This level doesn't fit the child's age, so a confirm dialog appears first; confirming
        // still starts the exam.
        level(cards, "4岁", 1).performClick();
        assertEquals("您宝贝的年龄与该测试关卡不符", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        dialog().findViewById(R.id.tv_positive).performClick();
        Intent future = startedIntent(archive, ExamActivity.class);
        assertEquals(8, future.getIntExtra("level_id", 0));
        // The age name is the card's year followed by the level's name: "4岁" + "3岁6个月-4岁".
        assertEquals("4岁3岁6个月-4岁", future.getStringExtra("age_name"));
        // This level starts with no dialog to confirm.
        level(cards, "3岁", 0).performClick();
        assertEquals(5, startedIntent(archive, ExamActivity.class).getIntExtra("level_id", 0));

        level(cards, "4岁", 0).performClick();
        takeExam(started(archive, ExamActivity.class), R.id.tv_subject_btn1);
        // The cards are rebuilt after the exam, so level() may be null for a while; the finished
        // level shows its name in 0xffe4a51c.
        waitFor("finished level", () -> level(cards, "4岁", 0) != null
                && ((TextView) level(cards, "4岁", 0).findViewById(R.id.tv_name)).getCurrentTextColor() == 0xffe4a51c);
        level(cards, "4岁", 0).performClick();
        View result = dialog().getWindow().getDecorView();
        assertEquals("4岁3岁-3岁6个月", text(result, R.id.tv_age));
        // The dialog opened from the archive hides the age-record row that the home tab's dialog
        // offers.
        assertEquals(View.GONE, result.findViewById(R.id.rl_record_age).getVisibility());
        // Answering every question with the first button gives five full stars.
        assertEquals(R.drawable.icon_star_full, image(result, R.id.iv_star5));
        result.findViewById(R.id.rl_record_report).performClick();
        Intent report = startedIntent(archive, ExamRecordInfoActivity.class);
        assertEquals(7, report.getIntExtra("level_id", 0));
        assertNotEquals(0, report.getIntExtra("record_id", 0));
    }

    @Test
    public void trendsLoadTheTypesPageForTheUser() {
        HomeActivity home = home();
        mineEntry(home, R.id.ll_analise, 1);
        ExamAnalyseActivity trends = started(home, ExamAnalyseActivity.class);
        assertEquals("趋势分析", text(trends, R.id.head_title));
        WebView page = trends.findViewById(R.id.wv);
        // Wheel row 1 loads the page with type_id 2.
        assertEquals(server.url() + "/exam/trends?type_id=2&user_id=1", shadowOf(page).getLastLoadedUrl());
    }
}
