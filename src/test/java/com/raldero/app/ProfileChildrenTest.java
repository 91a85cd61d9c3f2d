/*
 * Tests the children list that the Mine tab opens. It covers adding a child with a school found by
 * search, checks on the child form, switching the child in use, cancelling a school, editing a
 * name, and a join request. Helpers open the list, read child cards by index from ll_body, fill in
 * the add form, and search schools by keyword until an exact number of rows is laid out before
 * picking the first. Each action after which the list is read is wrapped in refreshed.
 */
package com.raldero.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.base.DataCenter;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.UserChildInfosActivity;
import com.raldero.app.activity.UserChildRequestActivity;
import com.raldero.app.activity.UserChildSchoolSearchActivity;
import com.raldero.app.activity.UserEditChildInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileChildrenTest extends ProfileTest {

    @Test
    public void childAddedFromTheListJoinsTheSchoolFoundBySearch() {
        UserChildInfosActivity list = childrenList(mineTab());
        UserEditChildInfoActivity add = addChildForm(list);
        click(add, R.id.tv_child_info_search);
        UserChildSchoolSearchActivity search = forResult(add, UserChildSchoolSearchActivity.class);
        // The keyword 彩虹 finds one school, and picking it fills the form with its code, 100002.
        pickSchool(search, "彩虹", 1);
        returnResult(add, search);
        assertEquals("100002", text(add, R.id.et_school_code));
        // The code is checked and the school's name shown before submitting.
        waitFor("the code checked", () -> text(add, R.id.tv_search_message).equals("彩虹幼儿园"));
        assertFalse(add.isFinishing());
        // Submitting closes the form; the new child is card 1 with its school and status shown,
        // and the add button is hidden.
        refreshed(() -> click(add.findViewById(R.id.tv_submit)));
        assertTrue(add.isFinishing());
        View card = card(list, 1);
        assertEquals("二宝", text(card, R.id.tv_name));
        assertEquals("幼儿园名称：彩虹幼儿园", text(card, R.id.tv_school_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_status).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.bt_add_child).getVisibility());
    }

    @Test
    public void childFormChecksItsFieldsTheCodeAndReachesTheEarliestBirthday() {
        UserChildInfosActivity list = childrenList(mineTab());
        click(list, R.id.bt_add_child);
        UserEditChildInfoActivity add = follow(list, UserEditChildInfoActivity.class);
        // The form checks name, then birthday, then sex, with one toast each.
        click(add, R.id.tv_submit);
        waitForToast("请填写姓名");
        type(add, R.id.et_name, "二宝");
        click(add, R.id.tv_submit);
        waitForToast("请设置生日");
        // the year column turned back to its first year, six years ago, starts on today's date
        click(add, R.id.ll_child_info_birthday);
        ArrayList<View> columns = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(columns, "年", View.FIND_VIEWS_WITH_TEXT);
        // The year picker is the first child of the view that holds the first 年 label.
        NumberPicker years = (NumberPicker) ((ViewGroup) columns.get(0).getParent()).getChildAt(0);
        for (int i = 0; i < UserEditChildInfoActivity.MAX_AGE; i++) {
            click(years.getChildAt(2));
        }
        clickText("确定");
        Calendar today = Calendar.getInstance();
        // The expected text is yyyy-MM-dd, with month and day padded to two digits.
        assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR) - 6, today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DATE)), text(add, R.id.tv_birthday));
        click(add, R.id.tv_submit);
        waitForToast("请选择性别");
        // A five-digit code is rejected at once, while a six-digit unknown code is checked later,
        // hence the wait.
        type(add, R.id.et_school_code, "10000");
        assertEquals("请输入有效幼儿园识别码", text(add, R.id.tv_search_message));
        type(add, R.id.et_school_code, "999999");
        waitFor("the code checked", () -> text(add, R.id.tv_search_message).equals("幼儿园识别码无效"));
    }

    @Test
    public void childrenListUsesEditsAndCancelsARequest() {
        HomeActivity home = mineTab();
        UserChildInfosActivity list = childrenList(home);
        addChild(list, "100002");
        // Using card 1 swaps the two labels and puts its name on the home screen.
        refreshed(() -> click(card(list, 1).findViewById(R.id.tv_use_now)));
        assertEquals("正在使用", text(card(list, 1), R.id.tv_use_now));
        assertEquals("使用", text(card(list, 0), R.id.tv_use_now));
        assertEquals("二宝", text(home, R.id.tv_child));

        // Cancelling card 1's school shows its request link, and home shows 申请入园 for that child.
        refreshed(() -> click(card(list, 1).findViewById(R.id.tv_cancel)));
        assertEquals(View.VISIBLE, card(list, 1).findViewById(R.id.ll_request).getVisibility());
        assertEquals("申请入园", text(home, R.id.tv_child));
        click(card(list, 1).findViewById(R.id.ll_request));
        UserChildRequestActivity request = follow(list, UserChildRequestActivity.class);
        // The request screen gets the id of the child in use.
        assertEquals(DataCenter.getNowChild().getId(), request.getIntent().getIntExtra("child_id", 0));
        click(request, R.id.head_left);

        click(card(list, 0).findViewById(R.id.tv_edit));
        UserEditChildInfoActivity edit = follow(list, UserEditChildInfoActivity.class);
        assertEquals("小宝", text(edit, R.id.et_name));
        type(edit, R.id.et_name, "大宝");
        refreshed(() -> click(edit.findViewById(R.id.tv_submit)));
        assertTrue(edit.isFinishing());
        assertEquals("大宝", text(card(list, 0), R.id.tv_name));
    }

    @Test
    public void joinRequestChecksTheCodeFindsTheSchoolAndShowsPending() {
        UserChildInfosActivity list = childrenList(mineTab());
        // An empty code adds a child with no school, so its card offers the request link.
        addChild(list, "");
        click(card(list, 1).findViewById(R.id.ll_request));
        UserChildRequestActivity request = follow(list, UserChildRequestActivity.class);
        click(request, R.id.tv_submit);
        waitForToast("请填写幼儿园ID");
        type(request, R.id.et_school_code, "999999");
        waitFor("the code checked", () -> text(request, R.id.tv_search_message).equals("幼儿园ID无效"));
        click(request, R.id.tv_child_info_search);
        UserChildSchoolSearchActivity search = forResult(request, UserChildSchoolSearchActivity.class);
        // The keyword 幼儿园 matches three schools before the search narrows to 彩虹.
        search(search, "幼儿园", 3);
        pickSchool(search, "彩虹", 1);
        returnResult(request, search);
        waitFor("the code checked", () -> text(request, R.id.tv_search_message).equals("彩虹幼儿园"));
        // Submitting closes the request; the card shows the school and its status row.
        refreshed(() -> click(request.findViewById(R.id.tv_submit)));
        assertTrue(request.isFinishing());
        assertEquals("幼儿园名称：彩虹幼儿园", text(card(list, 1), R.id.tv_school_name));
        assertEquals(View.VISIBLE, card(list, 1).findViewById(R.id.ll_status).getVisibility());
    }

    private UserChildInfosActivity childrenList(HomeActivity home) {
        return refreshed(() -> {
            click(home, R.id.ll_children);
            return follow(home, UserChildInfosActivity.class);
        });
    }

    /**
     * Cards sit in ll_body in list order; card 0 is 小宝.
     */
    private static View card(UserChildInfosActivity list, int index) {
        return ((ViewGroup) list.findViewById(R.id.ll_body)).getChildAt(index);
    }

    /** Opens the add-child screen from the children list and fills in 二宝, a girl born today. */
    private UserEditChildInfoActivity addChildForm(UserChildInfosActivity list) {
        click(list, R.id.bt_add_child);
        UserEditChildInfoActivity add = follow(list, UserEditChildInfoActivity.class);
        type(add, R.id.et_name, "二宝");
        click(add, R.id.ll_child_info_birthday);
        clickText("确定");
        click(add, R.id.ll_sex_girl);
        return add;
    }

    /** Adds 二宝, born today, with the school code given (or none), from the children list. */
    private void addChild(UserChildInfosActivity list, String code) {
        UserEditChildInfoActivity add = addChildForm(list);
        type(add, R.id.et_school_code, code);
        refreshed(() -> click(add.findViewById(R.id.tv_submit)));
    }

    private void search(UserChildSchoolSearchActivity search, String keyword, int found) {
        EditText field = search.findViewById(R.id.et_keyword);
        field.setText(keyword);
        // The search runs from the keyboard's search action.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.listview);
        // Both the adapter count and the laid-out rows are awaited, since pickSchool taps the
        // first row's view.
        waitFor("schools named " + keyword, () -> results.getCount() == found && results.getChildCount() == found);
    }

    /** Searches and picks the first school found. */
    private void pickSchool(UserChildSchoolSearchActivity search, String keyword, int found) {
        search(search, keyword, found);
        click(((ListView) search.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ll_body));
    }
}
