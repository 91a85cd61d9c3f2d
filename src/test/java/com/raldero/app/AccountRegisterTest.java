package com.raldero.app;

import com.base.DataCenter;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.RegisterActivity;
import com.raldero.app.activity.UserEditChildInfoActivity;

import org.junit.Test;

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
        assertEquals("(30s)", text(register, R.id.tv_getcode));
        assertFalse(register.findViewById(R.id.tv_getcode).isEnabled());
        advance(29500);
        assertEquals("(1s)", text(register, R.id.tv_getcode));
        advance(1000);
        assertEquals("获取验证码", text(register, R.id.tv_getcode));
        assertTrue(register.findViewById(R.id.tv_getcode).isEnabled());

        type(register, R.id.et_code, server.lastSmsCode(MOBILE, 1));
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_pwd2, "abc123");
        pickRegionComingBack(register);
        click(register, R.id.tv_register);
        waitFor("registration", register::isFinishing);
        UserEditChildInfoActivity childInfo = follow(register, UserEditChildInfoActivity.class);
        assertEquals("first", childInfo.getIntent().getStringExtra("from"));
        assertEquals(MOBILE, DataCenter.user.getUser().getMobile());
        assertEquals(440104, DataCenter.user.getUser().getDistrict_id());

        // the next start: a saved user without a child goes back to the child-info screen
        LoginActivity login = launch();
        assertTrue(login.isFinishing());
        childInfo = follow(login, UserEditChildInfoActivity.class);
        assertEquals("first", childInfo.getIntent().getStringExtra("from"));
    }

    @Test
    public void emptyMismatchNoRegionAndTakenMobileAreRefused() {
        RegisterActivity register = openRegister();
        click(register, R.id.tv_getcode);
        waitForToast("请输入手机号");
        type(register, R.id.et_mobile, StubAccount.MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("手机号已注册");
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");

        type(register, R.id.et_mobile, "");
        click(register, R.id.tv_register);
        waitForToast("请输入手机号");
        type(register, R.id.et_mobile, MOBILE);
        click(register, R.id.tv_register);
        waitForToast("请输入验证码");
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
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
