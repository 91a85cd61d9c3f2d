/*
 * Robolectric test that the app's launcher entry is the splash screen, and that the splash hands
 * over to login after a delay.
 */
package com.raldero.app;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensLoginWithItsLayout() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = open(StartActivity.class, launch);
        // Nothing has started at 1000 ms, but the splash has finished by 1600 ms, so its delay
        // lies between the two.
        advance(1000);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        advance(600);
        assertTrue(start.isFinishing());
        LoginActivity login = follow(start, LoginActivity.class);
        // The login screen started by the splash has EditText fields for the mobile number and the
        // password.
        assertTrue(login.findViewById(R.id.et_mobile) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_password) instanceof EditText);
        assertFalse(login.isFinishing());
    }
}
