/*
 * Tests the ll_wx_login sign-in. An account the server does not know must bind a mobile with an
 * SMS code and then set a password and a region on LoginSetPasswordActivity, which finishes both
 * screens and opens the child-info screen. An account bound from settings signs straight in to
 * home. waitForStart is used where a screen moves on only after a server reply.
 */
package com.raldero.app;

import android.app.Dialog;

import com.base.DataCenter;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.LoginBindMobileActivity;
import com.raldero.app.activity.LoginSetPasswordActivity;
import com.raldero.app.activity.SettingActivity;
import com.raldero.app.activity.UserEditChildInfoActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountWeChatTest extends AccountBaseTest {
    private static final String MOBILE = "13700137000";

    @Test
    public void unknownAccountBindsMobileSetsPasswordAndRegionThenIsIn() {
        LoginActivity login = launch();
        click(login, R.id.ll_wx_login);
        // The sign-in result arrives later, so the test waits until the next screen has been
        // started.
        waitForStart(login);
        LoginBindMobileActivity bind = follow(login, LoginBindMobileActivity.class);
        type(bind, R.id.et_mobile, MOBILE);
        click(bind, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        assertEquals("(30s)", text(bind, R.id.tv_getcode));
        String code = server.lastSmsCode(MOBILE, 3);
        // A code sure to differ from the one sent is refused before the real one is typed.
        type(bind, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(bind, R.id.tv_check);
        waitForToast("验证码错误");
        type(bind, R.id.et_code, code);
        click(bind, R.id.tv_check);
        waitForStart(bind);
        LoginSetPasswordActivity setPassword = follow(bind, LoginSetPasswordActivity.class);

        type(setPassword, R.id.et_pwd, "wx1234");
        type(setPassword, R.id.et_pwd2, "wx1235");
        click(setPassword, R.id.tv_resetpwd);
        waitForToast("两次输入密码不一致");
        type(setPassword, R.id.et_pwd2, "wx1234");
        // Ends on 广东省 广州市 越秀区 before the cancelled change that is tested below.
        pickRegionComingBack(setPassword);
        // scrolled back to 北京市, then cancelled: the region sent stays the one the label shows
        Dialog sheet = regionSheet(setPassword);
        dragTo(sheet.findViewById(R.id.wv_province), 0);
        waitFor("北京市's districts", () -> hasItems(sheet.findViewById(R.id.wv_district)));
        sheet.findViewById(R.id.ll_dialog_time_cancel).performClick();
        assertEquals("广东省 广州市 越秀区", text(setPassword, R.id.tv_location));
        click(setPassword, R.id.tv_resetpwd);
        waitFor("WeChat registration", setPassword::isFinishing);
        // The bind screen is finished as well, so back does not return to it.
        assertTrue(bind.isFinishing());
        UserEditChildInfoActivity childInfo = follow(setPassword, UserEditChildInfoActivity.class);
        assertEquals("first", childInfo.getIntent().getStringExtra("from"));
        assertEquals(MOBILE, DataCenter.user.getUser().getMobile());
        assertEquals(UMShareAPI.STANDIN_UNIONID, DataCenter.user.getUser().getWx_unionid());
        assertEquals(440000, DataCenter.user.getUser().getProvince_id());
        assertEquals(440104, DataCenter.user.getUser().getDistrict_id());
    }

    @Test
    public void accountBoundInSettingsGoesStraightIn() {
        HomeActivity home = signIn();
        SettingActivity settings = openSettings(home);
        // The stub account starts unbound; tapping the row binds it, and the label changes once
        // the reply is in.
        assertEquals("未绑定", text(settings, R.id.tv_wx_state));
        click(settings, R.id.ll_weixin);
        waitFor("the WeChat row to read 已绑定", () -> "已绑定".equals(text(settings, R.id.tv_wx_state)));
        // Logging out leaves LoginActivity, whose sign-in now matches the bound account.
        click(settings, R.id.tv_unlogin);

        LoginActivity login = follow(settings, LoginActivity.class);
        click(login, R.id.ll_wx_login);
        waitFor("WeChat sign-in", login::isFinishing);
        follow(login, HomeActivity.class);
        // Signed in as the stub account that the settings binding was made for.
        assertEquals(StubAccount.MOBILE, DataCenter.user.getUser().getMobile());
    }
}
