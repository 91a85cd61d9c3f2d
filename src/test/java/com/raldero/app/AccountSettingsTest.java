/*
 * Tests the settings screen: the masked mobile, clearing the image cache, and two ways that
 * settings and home both close with DataCenter.user cleared. One is logging out, the other a
 * request made after the server has lost the session.
 */
package com.raldero.app;

import com.base.DataCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.SettingActivity;
import com.raldero.stubserver.StubServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountSettingsTest extends AccountBaseTest {

    @Test
    public void maskedMobileClearCacheAndLogoutClosesHome() throws IOException {
        HomeActivity home = signIn();
        // A 2048-byte file in the image loader's disk cache makes the shown size non-zero.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "picture");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = openSettings(home);
        assertEquals("138****8000", text(settings, R.id.tv_mobile));
        assertNotEquals("0.0Byte", text(settings, R.id.tv_cache_size));
        // Clearing deletes the file and drops the label to 0.0Byte.
        click(settings, R.id.ll_clear_cache);
        waitForToast("缓存清除成功");
        assertFalse(cached.exists());
        assertEquals("0.0Byte", text(settings, R.id.tv_cache_size));

        // Logging out finishes both screens and opens LoginActivity from settings.
        click(settings, R.id.tv_unlogin);
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertNull(DataCenter.user);
        LoginActivity login = follow(settings, LoginActivity.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void expiredSessionLogsOutAndClosesHomeToo() {
        HomeActivity home = signIn();
        SettingActivity settings = openSettings(home);
        // the server restarts and no longer knows the session
        int port = server.port();
        // Restarting on the same port keeps the address, so the app's next request reaches the new
        // server.
        server.stop();
        server = StubServer.start(port);
        // Tapping the ll_weixin row makes a request, and the reply to the unknown session ends in
        // the logout checked below.
        click(settings, R.id.ll_weixin);
        waitFor("the logout", settings::isFinishing);
        assertTrue(home.isFinishing());
        assertNull(DataCenter.user);
        follow(settings, LoginActivity.class);
    }
}
