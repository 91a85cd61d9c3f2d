/*
 * Tests resetting a forgotten password from login and changing the default password from home.
 * openForgotPassword follows the login link, openChangePassword goes through the alert that home
 * shows after signIn, and login types the stub account's mobile with a given password. The refusal
 * tests fill one field at a time, so each toast is checked in the order the screens check their
 * fields.
 */
package com.raldero.app;

import android.app.Dialog;

import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.LoginForgetPasswordActivity;
import com.raldero.app.activity.UserChangePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountPasswordTest extends AccountBaseTest {

    private LoginForgetPasswordActivity openForgotPassword(LoginActivity login) {
        click(login, R.id.tv_forget_pwd);
        return follow(login, LoginForgetPasswordActivity.class);
    }

    /** Home's default-password alert, then its button. */
    private UserChangePasswordActivity openChangePassword(HomeActivity home) {
        // Cleared so that follow finds the screen the alert's button starts, not an earlier one.
        shadowOf(home).clearNextStartedActivities();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // tv_nagetive is the button that opens the change screen; the alert must close after it.
        alert.findViewById(R.id.tv_nagetive).performClick();
        assertFalse(alert.isShowing());
        return follow(home, UserChangePasswordActivity.class);
    }

    private void login(LoginActivity login, String password) {
        type(login, R.id.et_mobile, StubAccount.MOBILE);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_login);
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsIn() {
        LoginActivity login = launch();
        LoginForgetPasswordActivity forgot = openForgotPassword(login);
        type(forgot, R.id.et_mobile, StubAccount.MOBILE);
        click(forgot, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        type(forgot, R.id.et_code, server.lastSmsCode(StubAccount.MOBILE, 2));
        type(forgot, R.id.et_pwd, "new123");
        type(forgot, R.id.et_pwd2, "new123");
        click(forgot, R.id.tv_register);
        waitFor("the reset", forgot::isFinishing);

        // After the reset, the old password is refused and the new one logs in.
        login(login, StubAccount.PASSWORD);
        waitForToast("密码错误");
        login(login, "new123");
        waitFor("login", login::isFinishing);
        follow(login, HomeActivity.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownMobileMismatchAndWrongCode() {
        LoginForgetPasswordActivity forgot = openForgotPassword(launch());
        type(forgot, R.id.et_mobile, "13900000000");
        click(forgot, R.id.tv_getcode);
        waitForToast("手机号未注册");
        type(forgot, R.id.et_mobile, StubAccount.MOBILE);
        click(forgot, R.id.tv_getcode);
        waitForToast("短信已发送，请查收");
        String code = server.lastSmsCode(StubAccount.MOBILE, 2);
        // Picks a code sure to differ from the real one: "000001" if the real one is "000000",
        // otherwise "000000".
        type(forgot, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        type(forgot, R.id.et_pwd, "new123");
        type(forgot, R.id.et_pwd2, "new124");
        click(forgot, R.id.tv_register);
        // The password mismatch is reported before the code is checked.
        waitForToast("两次输入密码不一致");
        type(forgot, R.id.et_pwd2, "new123");
        click(forgot, R.id.tv_register);
        waitForToast("验证码错误");
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void changedPasswordClosesTheScreenAndTheAlertDoesNotComeBack() {
        HomeActivity home = signIn();
        // Kept to show that no new alert appears after the relaunch below.
        Dialog alert = ShadowDialog.getLatestDialog();
        UserChangePasswordActivity change = openChangePassword(home);
        type(change, R.id.et_pwd, StubAccount.PASSWORD);
        type(change, R.id.et_pwd2, "new123");
        type(change, R.id.et_pwd3, "new123");
        click(change, R.id.tv_resetpwd);
        waitFor("the change", change::isFinishing);

        follow(launch(), HomeActivity.class);
        // The latest dialog is still the first one, so the changed password stops the alert.
        assertSame(alert, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchWrongOldAndBackWhileDefault() {
        UserChangePasswordActivity change = openChangePassword(signIn());
        // Back is refused with a toast while the password is still the default.
        click(change, R.id.head_left);
        waitForToast("为了您的帐号信息安全，请修改密码");
        click(change, R.id.tv_resetpwd);
        waitForToast("请输入旧密码");
        type(change, R.id.et_pwd, "111111");
        click(change, R.id.tv_resetpwd);
        waitForToast("请输入新密码");
        type(change, R.id.et_pwd2, "new123");
        type(change, R.id.et_pwd3, "new124");
        click(change, R.id.tv_resetpwd);
        waitForToast("两次输入密码不一致");
        type(change, R.id.et_pwd3, "new123");
        click(change, R.id.tv_resetpwd);
        // The wrong old password is reported only after every other field passes.
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
    }
}
