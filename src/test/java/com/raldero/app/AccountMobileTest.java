/*
 * Tests changing the mobile number from settings. UserCheckPasswordActivity refuses an empty and
 * then a wrong password, and passes the right one on as the "password" extra.
 * UserChangeMobileActivity sends an SMS code to the new number and finishes once that code is
 * entered.
 */
package com.raldero.app;

import com.base.DataCenter;
import com.raldero.app.activity.SettingActivity;
import com.raldero.app.activity.UserChangeMobileActivity;
import com.raldero.app.activity.UserCheckPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AccountMobileTest extends AccountBaseTest {
    private static final String MOBILE = "13600136000";

    @Test
    public void passwordThenCodeChangeTheMobileAndSettingsShowsIt() {
        SettingActivity settings = openSettings(signIn());
        click(settings, R.id.ll_mobile);
        UserCheckPasswordActivity check = follow(settings, UserCheckPasswordActivity.class);
        click(check, R.id.tv_check);
        waitForToast("请输入密码");
        type(check, R.id.et_pwd, "111111");
        click(check, R.id.tv_check);
        waitForToast("密码错误");
        type(check, R.id.et_pwd, StubAccount.PASSWORD);
        click(check, R.id.tv_check);
        waitFor("the password check", check::isFinishing);
        UserChangeMobileActivity change = follow(check, UserChangeMobileActivity.class);
        assertEquals(StubAccount.PASSWORD, change.getIntent().getStringExtra("password"));

        type(change, R.id.et_mobile, MOBILE);
        click(change, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        // The code is read back from the stub server for the new number.
        type(change, R.id.et_code, server.lastSmsCode(MOBILE, 4));
        click(change, R.id.tv_check);
        waitFor("the change", change::isFinishing);
        assertEquals(MOBILE, DataCenter.user.getUser().getMobile());
        // Settings masks the middle digits, so 13600136000 shows as 136****6000 on the still-open
        // settings screen.
        assertEquals("136****6000", text(settings, R.id.tv_mobile));
    }
}
