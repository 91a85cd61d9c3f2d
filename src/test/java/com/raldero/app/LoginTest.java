/*
 * Tests login from the splash screen: startToLogin opens StartActivity, advances 1500 ms and
 * follows it to LoginActivity, and fill types both fields and taps login. A seeded account reaches
 * home with DataCenter.user holding its mobile. A wrong password shows the server's message and
 * leaves no user. Empty fields give a toast and start no screen.
 */
package com.raldero.app;

import android.widget.EditText;

import com.base.DataCenter;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.StartActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private LoginActivity startToLogin() {
        StartActivity start = open(StartActivity.class, null);
        advance(1500);
        return follow(start, LoginActivity.class);
    }

    private void fill(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void seededAccountLogsInToHome() {
        HomeActivity home = signIn();
        assertEquals(StubAccount.MOBILE, DataCenter.user.getUser().getMobile());
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startToLogin();
        fill(login, "13800138000", "wrong-password");
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // A failed login leaves DataCenter.user null.
        assertNull(DataCenter.user);
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnyRequest() {
        LoginActivity login = startToLogin();
        // The mobile is checked before the password.
        fill(login, "", "123456");
        waitForToast("请填写手机号");
        fill(login, "13800138000", "");
        waitForToast("请输入密码");
        // Neither check started any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
