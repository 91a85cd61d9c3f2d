/*
 * Robolectric tests of the Mine tab: its user header and entry screens, the exam-type choice made
 * before history and analysis, and the look-code report page. Each test starts from
 * ProfileTest.mineTab or from signIn. Started screens are checked by taking them from the
 * activity's shadow, and exam types are swapped by assigning DataCenter.examArray directly.
 */
package com.raldero.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.base.DataCenter;
import com.raldero.app.activity.CircleCollectionsActivity;
import com.raldero.app.activity.CommonWebActivity;
import com.raldero.app.activity.ExamAnalyseActivity;
import com.raldero.app.activity.ExamHistoryActivity;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.SettingActivity;
import com.raldero.app.activity.UserChildInfosActivity;
import com.raldero.app.activity.UserSpecialResultActivity;
import com.raldero.app.bean.Exam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileMineTest extends ProfileTest {

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() {
        HomeActivity home = mineTab();
        assertEquals("小宝妈妈", text(home, R.id.tv_nickname));
        assertEquals("小宝", text(home, R.id.tv_child));
        ImageView avatar = home.findViewById(R.id.riv_avatar);
        // The avatar is polled until any drawable is set, and then each entry click must open its
        // own screen.
        waitFor("the avatar", () -> avatar.getDrawable() != null);
        editProfile(home);
        click(home, R.id.ll_children);
        follow(home, UserChildInfosActivity.class);
        click(home, R.id.ll_mycollection);
        follow(home, CircleCollectionsActivity.class);
        click(home, R.id.iv_setting);
        follow(home, SettingActivity.class);
    }

    @Test
    public void historyAndAnalysisAskForTheExamTypeOnlyWhenThereAreMore() {
        HomeActivity home = mineTab();
        ArrayList<Exam> types = DataCenter.examArray;
        click(home, R.id.ll_history);
        // With two types, a dialog asks first. Dragging its wheel one item gives history types[1],
        // while analysis, confirmed untouched, gets types[0].
        drag(ShadowDialog.getLatestDialog().findViewById(R.id.wv_types), 1);
        clickInDialog(R.id.ll_dialog_time_ok);
        assertEquals(types.get(1).getId(), started(home, ExamHistoryActivity.class).getIntExtra("type_id", 0));
        click(home, R.id.ll_analise);
        clickInDialog(R.id.ll_dialog_time_ok);
        assertEquals(types.get(0).getId(), started(home, ExamAnalyseActivity.class).getIntExtra("type_id", 0));

        // types still holds the original two-item list, so indexes into it stay valid after
        // DataCenter.examArray is replaced by a copy holding only types[1].
        DataCenter.examArray = new ArrayList<>(types.subList(1, 2));
        // With one type no dialog shows: both screens start at once with that type, and analysis
        // also gets an index extra of 1.
        click(home, R.id.ll_history);
        assertEquals(types.get(1).getId(), started(home, ExamHistoryActivity.class).getIntExtra("type_id", 0));
        click(home, R.id.ll_analise);
        Intent analysis = started(home, ExamAnalyseActivity.class);
        assertEquals(types.get(1).getId(), analysis.getIntExtra("type_id", 0));
        assertEquals(1, analysis.getIntExtra("index", 0));

        // before the exam types have loaded there are none
        DataCenter.examArray = new ArrayList<>();
        click(home, R.id.ll_history);
        waitForToast("暂无测评类型，请稍后再试");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void lookCodeOpensItsReportPage() throws Exception {
        HomeActivity home = signIn();
        click(home, R.id.tv_special_result);
        UserSpecialResultActivity look = follow(home, UserSpecialResultActivity.class);
        // An empty code and an unknown one each give a toast and leave the screen open, while
        // 880001 finishes it and opens the web page.
        click(look, R.id.tv_submit);
        waitForToast("请输入提取码");
        type(look, R.id.et_keyword, "123456");
        click(look, R.id.tv_submit);
        waitForToast("查看码无效");
        assertFalse(look.isFinishing());
        type(look, R.id.et_keyword, "880001");
        click(look, R.id.tv_submit);
        waitFor("the report", look::isFinishing);
        CommonWebActivity page = follow(look, CommonWebActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
        // The page loads the share-result URL on server with look_code and full=1, and the same
        // URL fetched directly returns a body containing 朵朵.
        assertEquals(server.url() + "/user/share/result?look_code=880001&full=1", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("朵朵"));
        }
    }

    /**
     * Takes the next plainly started intent from the shadow of from, checks that it targets type,
     * and returns it for further checks on its extras.
     */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
