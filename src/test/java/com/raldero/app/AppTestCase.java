package com.raldero.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.base.DataCenter;
import com.base.common.Constants;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.activity.StartActivity;
import com.raldero.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stub server on a free port of this machine.
 * Screens are opened the way the app opens them: the intent a screen started is followed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The account that the stub server's seed data holds. */
    protected static final class StubAccount {
        static final String MOBILE = "13800138000";
        static final String PASSWORD = "123456";
    }

    protected StubServer server;
    private HttpServer emptyServer;
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("raldero.base_url", server.url());
        Constants.BASE_URL = System.getProperty("raldero.base_url");
        DataCenter.user = null;
        DataCenter.examArray = new ArrayList<>();
        DataCenter.exams.clear();
        DataCenter.wxbodyMap = null;
        // as on a phone that has WeChat
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Goes from the launcher through the splash and the login screen, as the seeded account. */
    protected HomeActivity signIn() {
        StartActivity start = open(StartActivity.class, null);
        advance(1500);
        LoginActivity login = follow(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(StubAccount.MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText(StubAccount.PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        waitFor("login", login::isFinishing);
        return follow(login, HomeActivity.class);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : controllers) {
            destroy(controller);
        }
        server.stop();
        if (emptyServer != null) {
            emptyServer.stop(0);
        }
    }

    /**
     * Points the app at a second server on this machine that answers every call with an empty
     * list, and counts the calls; {@code Constants.BASE_URL = server.url()} points it back.
     */
    protected AtomicInteger emptyServer() {
        AtomicInteger calls = new AtomicInteger();
        try {
            emptyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        emptyServer.createContext("/", ex -> {
            calls.incrementAndGet();
            byte[] body = "{\"message\":\"ok\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        emptyServer.start();
        Constants.BASE_URL = "http://127.0.0.1:" + emptyServer.getAddress().getPort();
        return calls;
    }

    /** Taps the screen's region row while the server has no provinces: they are asked for once, and no sheet shows. */
    protected void tapRegionWithNoProvinces(Activity screen) {
        AtomicInteger calls = emptyServer();
        screen.findViewById(R.id.ll_location).performClick();
        settle(500);
        assertEquals(1, calls.get());
        Constants.BASE_URL = server.url();
    }

    private static void destroy(ActivityController<?> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already destroyed
        }
    }

    /** As the system does, destroys the screens that have finished, so they leave the event bus. */
    private void destroyFinished() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (controllers.get(i).get().isFinishing()) {
                destroy(controllers.remove(i));
            }
        }
    }

    /** Creates, starts and resumes a screen with the given intent (or none). */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Opens the screen that {@code from} started last, checking that it is of the expected type. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** Runs the main looper, letting server replies arrive, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                destroyFinished();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the given real time, so that any reply still to come arrives. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    /** Waits until a toast with the given text shows. */
    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Moves the main looper's clock on, e.g. past a splash delay or a countdown. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        destroyFinished();
    }
}
