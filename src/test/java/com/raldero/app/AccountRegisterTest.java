/*
 * Tests registration: the SMS-code countdown, the field checks, and the region sheet, whose wheels
 * load provinces, cities and districts from the stub server. openRegister relaunches to the login
 * screen and taps its head_right_text link. A successful registration finishes RegisterActivity,
 * starts UserEditChildInfoActivity with from="first", and leaves the new user in DataCenter.user
 * with the chosen district.
 */
package com.raldero.app;

import android.app.Dialog;

import com.base.DataCenter;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.RegisterActivity;
import com.raldero.app.activity.UserEditChildInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountRegisterTest extends AccountBaseTest {
    private static final String MOBILE = "13900139000";

    private RegisterActivity openRegister() {
        LoginActivity login = launch();
        click(login, R.id.head_right_text);
        return follow(login, RegisterActivity.class);
    }

    @Test
    public void codeCountdownRegionsAndRegisterLeadToChildInfo() {
        RegisterActivity register = openRegister();
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        // Sending disables the button and shows a 30-second countdown.
        assertEquals("(30s)", text(register, R.id.tv_getcode));
        assertFalse(register.findViewById(R.id.tv_getcode).isEnabled());
        advance(29500);
        // 29.5 s in, the button reads (1s); one more second restores the label and enables the
        // button.
        assertEquals("(1s)", text(register, R.id.tv_getcode));
        advance(1000);
        assertEquals("获取验证码", text(register, R.id.tv_getcode));
        assertTrue(register.findViewById(R.id.tv_getcode).isEnabled());

        // The code is read back from the stub server for MOBILE.
        type(register, R.id.et_code, server.lastSmsCode(MOBILE, 1));
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_pwd2, "abc123");
        // Uses the base class's region walk, which ends on 广东省 广州市 越秀区.
        pickRegionComingBack(register);
        click(register, R.id.tv_register);
        waitFor("registration", register::isFinishing);
        UserEditChildInfoActivity childInfo = follow(register, UserEditChildInfoActivity.class);
        // The child-info screen is told that this is the first visit.
        assertEquals("first", childInfo.getIntent().getStringExtra("from"));
        assertEquals(MOBILE, DataCenter.user.getUser().getMobile());
        assertEquals(440104, DataCenter.user.getUser().getDistrict_id());

        // the next start: a saved user without a child goes back to the child-info screen
        LoginActivity login = launch();
        // LoginActivity finishes at once instead of waiting for input.
        assertTrue(login.isFinishing());
        childInfo = follow(login, UserEditChildInfoActivity.class);
        assertEquals("first", childInfo.getIntent().getStringExtra("from"));
    }

    @Test
    public void emptyMismatchNoRegionAndTakenMobileAreRefused() {
        RegisterActivity register = openRegister();
        // The fields are checked in a fixed order, so each one is filled only after its toast has
        // been seen.
        click(register, R.id.tv_getcode);
        waitForToast("请输入手机号");
        // The stub account's mobile is already registered, so no code is sent.
        type(register, R.id.et_mobile, StubAccount.MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("手机号已注册");
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");

        // Clearing the mobile shows that the register button checks it again, apart from the code
        // button.
        type(register, R.id.et_mobile, "");
        click(register, R.id.tv_register);
        waitForToast("请输入手机号");
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_register);
        waitForToast("请输入验证码");
        // The code's value does not matter here, because the form is then refused for the missing
        // region.
        type(register, R.id.et_code, "123456");
        click(register, R.id.tv_register);
        waitForToast("请输入密码");
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_pwd2, "abc124");
        click(register, R.id.tv_register);
        waitForToast("两次输入密码不一致");
        type(register, R.id.et_pwd2, "abc123");
        click(register, R.id.tv_register);
        waitForToast("请选择地域");
        assertFalse(register.isFinishing());
        // The refused form neither finishes the screen nor starts another one.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void cancellingTheRegionSheetKeepsTheRegionItsLabelShows() {
        RegisterActivity register = openRegister();
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        type(register, R.id.et_code, server.lastSmsCode(MOBILE, 1));
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_pwd2, "abc123");
        // a first open, cancelled once 北京市's districts are in, leaves no region
        Dialog sheet = regionSheet(register);
        sheet.findViewById(R.id.ll_dialog_time_cancel).performClick();
        click(register, R.id.tv_register);
        waitForToast("请选择地域");

        sheet = regionSheet(register);
        // Index 3 on 北京市's district wheel gives the 海淀区 label.
        dragTo(sheet.findViewById(R.id.wv_district), 3);
        sheet.findViewById(R.id.ll_dialog_time_ok).performClick();
        assertEquals("北京市 北京市 海淀区", text(register, R.id.tv_location));
        // scrolled to 广东省 and its districts, then cancelled: the label and the region sent stay
        sheet = regionSheet(register);
        dragTo(sheet.findViewById(R.id.wv_province), 2);
        // Waits for the new districts so the cancel comes after they have loaded into the sheet.
        waitFor("广州市's districts", () -> hasItems(ShadowDialog.getLatestDialog().findViewById(R.id.wv_district)));
        sheet.findViewById(R.id.ll_dialog_time_cancel).performClick();
        assertEquals("北京市 北京市 海淀区", text(register, R.id.tv_location));
        // the sheet reopens on that region, and 确定 keeps it
        regionSheet(register).findViewById(R.id.ll_dialog_time_ok).performClick();
        assertEquals("北京市 北京市 海淀区", text(register, R.id.tv_location));
        click(register, R.id.tv_register);
        waitFor("registration", register::isFinishing);
        assertEquals(110108, DataCenter.user.getUser().getDistrict_id());
    }
}
