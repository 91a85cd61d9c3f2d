/*
 * Checks that after signIn, relaunching with the saved user, whose first child is named 小宝,
 * finishes LoginActivity at once and goes straight to HomeActivity.
 */
package com.raldero.app;

import com.base.DataCenter;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountStartTest extends AccountBaseTest {

    @Test
    public void savedUserWithAChildGoesStraightHome() {
        signIn();
        LoginActivity login = launch();
        assertTrue(login.isFinishing());
        follow(login, HomeActivity.class);
        assertEquals("小宝", DataCenter.user.getUser().getChildrens().get(0).getName());
    }
}
