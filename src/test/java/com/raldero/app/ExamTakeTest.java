/*
 * Tests the exam screen, whose question pager grows one skill at a time: the first skill's
 * questions come first, and the next skill's are appended on moving past the last loaded page. The
 * skill indicator lights the skill of the page on show. The first test walks forward and back,
 * answers all three skills and submits, then checks each skill's comment in the report. The second
 * test covers the end screen: a retake is cancelled and then confirmed, and the report opens and
 * closes the end screen.
 */
package com.raldero.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.app.activity.ExamActivity;
import com.raldero.app.activity.ExamOverActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;
import com.raldero.app.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamTakeTest extends ExamFlowTest {

    /** The skill that the exam's skill indicator lights. */
    private static int lit(ExamActivity exam) {
        ViewGroup skills = exam.findViewById(R.id.indicator);
        for (int i = 0; i < skills.getChildCount(); i++) {
            // The first label in 0xFF21A88A counts as lit; -1 means none is lit.
            if (((TextView) skills.getChildAt(i)).getCurrentTextColor() == 0xFF21A88A) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the answer on the page on show, then next; tap waits until the page changes or the exam
     * closes.
     */
    private void answer(ExamActivity exam, int button) {
        page(exam).findViewById(button).performClick();
        tap(exam, R.id.tv_next);
    }

    @Test
    public void examGoesSkillBySkillBackAndForthThenSubmits() {
        HomeActivity home = home();
        start(home, 0);
        ExamActivity exam = started(home, ExamActivity.class);
        ViewPager vp = exam.findViewById(R.id.vp);
        waitFor("questions", () -> vp.getAdapter().getCount() > 0);
        assertEquals("小宝-3岁1个月测评", text(exam, R.id.head_title));
        // Only the first skill's two questions are loaded, although the indicator has labels for
        // three skills.
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals("宝宝能骑三轮车吗？", text(page(exam), R.id.tv_subject_content));
        assertEquals("能", text(page(exam), R.id.tv_subject_btn1));
        assertEquals(3, ((ViewGroup) exam.findViewById(R.id.indicator)).getChildCount());
        assertEquals(0, lit(exam));

        // Next with no answer toasts and stays on page 0.
        exam.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        assertEquals(0, vp.getCurrentItem());

        answer(exam, R.id.tv_subject_btn1);
        // a second tap while the next skill loads fetches it only once
        page(exam).findViewById(R.id.tv_subject_btn1).performClick();
        // Two taps on next fetch the next skill only once: 2 questions plus that skill's 2 give 4
        // pages, not 6, checked after settle(500); page 2 is the new skill's first question.
        exam.findViewById(R.id.tv_next).performClick();
        tap(exam, R.id.tv_next);
        settle(500);
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals(2, vp.getCurrentItem());
        assertEquals("宝宝能用剪刀剪开纸吗？", text(page(exam), R.id.tv_subject_content));
        assertEquals(1, lit(exam));
        // Going back to page 1 lights skill 0 again.
        tap(exam, R.id.tv_last);
        assertEquals(1, vp.getCurrentItem());
        assertEquals(0, lit(exam));
        tap(exam, R.id.tv_next);
        assertEquals(1, lit(exam));

        // Pages 2 and 3 get the third button; leaving page 3 loads the last skill, and on its
        // second page next reads 完成 before the answer submits.
        answer(exam, R.id.tv_subject_btn3);
        answer(exam, R.id.tv_subject_btn3);
        assertEquals(2, lit(exam));
        answer(exam, R.id.tv_subject_btn2);
        assertEquals("完成", text(exam, R.id.tv_next));
        answer(exam, R.id.tv_subject_btn2);
        ExamOverActivity over = started(exam, ExamOverActivity.class);
        over.findViewById(R.id.ll_report).performClick();
        ExamRecordInfoActivity report = started(over, ExamRecordInfoActivity.class);
        waitFor("report", () -> ((ListView) report.findViewById(R.id.listview)).getAdapter().getCount() == 4);
        // Per skill, the first button gives 优势, the third 弱势 and the second 正常.
        assertTrue(text(row(report, 0), R.id.tv_skill_comment).contains("优势"));
        assertTrue(text(row(report, 1), R.id.tv_skill_comment).contains("弱势"));
        assertTrue(text(row(report, 2), R.id.tv_skill_comment).contains("正常"));
    }

    @Test
    public void afterTheExamItsReportOrARetake() {
        HomeActivity home = home();
        start(home, 1);
        ExamOverActivity over = takeExam(started(home, ExamActivity.class), R.id.tv_subject_btn1);
        assertEquals("小宝-3岁1个月测评", text(over, R.id.head_title));

        over.findViewById(R.id.ll_again).performClick();
        assertEquals("您确定要重新测试吗？", text(dialog().getWindow().getDecorView(), R.id.tv_content));
        // The cancel button closes the dialog and starts nothing.
        dialog().findViewById(R.id.tv_nagetive).performClick();
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(over).peekNextStartedActivity());
        over.findViewById(R.id.ll_again).performClick();
        dialog().findViewById(R.id.tv_positive).performClick();
        // Confirming restarts card 1's exam, type_id 2.
        assertEquals(2, startedIntent(over, ExamActivity.class).getIntExtra("type_id", 0));

        over.findViewById(R.id.ll_report).performClick();
        Intent report = startedIntent(over, ExamRecordInfoActivity.class);
        assertEquals(over.getIntent().getIntExtra("record_id", 0), report.getIntExtra("record_id", 0));
        // Opening the report passes on the record id and finishes the end screen.
        assertTrue(over.isFinishing());
        // share while the record has not come (this server has none): there is nothing to share yet
        emptyServer();
        // The report intent is reopened against a server with no record; tapping share keeps the
        // screen open.
        ExamRecordInfoActivity info = open(ExamRecordInfoActivity.class, report);
        info.findViewById(R.id.head_right).performClick();
        assertFalse(info.isFinishing());
    }
}
