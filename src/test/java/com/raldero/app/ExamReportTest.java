/*
 * Tests the report screen after an exam that the report() helper takes from a home card. The first
 * exam, answered with the first button throughout, shows stars instead of a score, a comment, a
 * picture loaded later and one row per skill under a header. The second exam, answered with the
 * second button, shows a score and leads to an explanation screen that marks the child's answer to
 * each question.
 */
package com.raldero.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.app.activity.ExamRecordExplainActivity;
import com.raldero.app.activity.ExamRecordInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExamReportTest extends ExamFlowTest {

    @Test
    public void reportShowsStarsDescriptionPictureAndARowPerSkill() {
        ExamRecordInfoActivity report = report(home(), 0, R.id.tv_subject_btn1);
        assertEquals("小宝-3岁1个月测评", text(report, R.id.head_title));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_stars).getVisibility());
        // This exam shows stars and hides the score; card 1's exam does the reverse.
        assertEquals(View.GONE, report.findViewById(R.id.tv_score).getVisibility());
        assertEquals(R.drawable.icon_star_full, image(report.getWindow().getDecorView(), R.id.iv_star5));
        assertTrue(text(report, R.id.tv_main_comment).startsWith("宝宝的各项能力发展得很好"));
        ImageView picture = report.findViewById(R.id.iv_pic);
        // The picture arrives later than the text, so it is polled.
        waitFor("picture", () -> picture.getDrawable() != null);

        // Four rows are the header plus three skills, which is why row() adds one to the skill
        // index.
        assertEquals(4, ((ListView) report.findViewById(R.id.listview)).getAdapter().getCount());
        View motor = row(report, 0);
        assertEquals("大运动", text(motor, R.id.tv_skill));
        assertTrue(text(motor, R.id.tv_skill_comment).contains("优势"));
        assertEquals("语言能力", text(row(report, 2), R.id.tv_skill));

        // Tapping share leaves the report open.
        report.findViewById(R.id.head_right).performClick();
        assertFalse(report.isFinishing());
        motor.findViewById(R.id.ll_go_skill).performClick();
        assertTrue(startedIntent(report, ExamRecordExplainActivity.class).getIntExtra("skill_record_id", 0) > 0);
    }

    @Test
    public void explanationMarksTheChildsAnswerToEachQuestion() {
        ExamRecordInfoActivity report = report(home(), 1, R.id.tv_subject_btn2);
        // Answering every question with the second button gives 50分 on this exam.
        assertEquals("50分", text(report, R.id.tv_score));
        assertEquals(View.GONE, report.findViewById(R.id.ll_stars).getVisibility());
        View social = row(report, 1);
        // This exam's rows open the explanation through ll_go_skill_type2 rather than ll_go_skill.
        assertEquals(View.VISIBLE, social.findViewById(R.id.ll_go_skill_type2).getVisibility());
        social.findViewById(R.id.ll_go_skill_type2).performClick();

        ExamRecordExplainActivity explain = started(report, ExamRecordExplainActivity.class);
        ListView questions = explain.findViewById(R.id.listview);
        // Three rows are the header plus two questions; the loop starts at 1 to skip the header.
        waitFor("questions", () -> questions.getAdapter().getCount() == 3);
        assertEquals("社会交往", text(explain, R.id.title));
        for (int i = 1; i <= 2; i++) {
            View question = questions.getAdapter().getView(i, null, questions);
            assertEquals("Q" + i, text(question, R.id.tv_no));
            assertEquals(R.drawable.icon_subject_delay, image(question, R.id.iv_state));
            assertEquals("部分能", text(question, R.id.tv_subject_btn2));
            // The chosen button's text turns 0xFFFF7978 and the unchosen first button stays
            // 0xFF717171.
            assertEquals(0xFFFF7978, ((TextView) question.findViewById(R.id.tv_subject_btn2)).getCurrentTextColor());
            assertEquals(0xFF717171, ((TextView) question.findViewById(R.id.tv_subject_btn1)).getCurrentTextColor());
        }
    }
}
