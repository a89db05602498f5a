/*
 * Checks sign-in and the background heartbeat that keeps a session alive. Login tests cover the
 * values stored after success, the removal of a password left in preferences, and the tips shown
 * for missing fields, wrong credentials or an unreachable server. The heartbeat tests build the
 * EbaService that the main screen starts, then advance the main looper one 30-second period at a
 * time. They read the service's private counters by reflection until the session ends, the login
 * screen opens and the service stops itself.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.aldemex.eba.acitvity.EbaLoginActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.service.EbaService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    @Test
    public void knownUserOpensMainScreenWithSessionValues() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("loginpassword", "123456").commit(); // as an earlier version saved it
        login("zhangsan", "123456");
        // Logging in must remove the stored password key rather than keep it.
        assertFalse(prefs.contains("loginpassword"));
        EbaApplication app = EbaApplication.getInstance();
        assertEquals("u-1", app.getMuserID());
        assertEquals("c-1", app.getCityID());
        assertEquals("p-1", app.getProjectID());
        synchronized (server.data) {
            // The token kept by the app must map to the same user on the server.
            assertEquals("u-1", server.data.tokens.get(app.getMtokenID()));
        }
    }

    @Test
    public void refusedOrUnreachableLoginStaysWithTip() throws Exception {
        EbaLoginActivity login = Robolectric.buildActivity(EbaLoginActivity.class).setup().get();
        click(login, R.id.eba_login_btn);
        waitForTip("用户名不能为空");
        type(login, R.id.eba_login_username, "zhangsan");
        click(login, R.id.eba_login_btn);
        waitForTip("密码不能为空");

        type(login, R.id.eba_login_password, "wrong");
        click(login, R.id.eba_login_btn);
        waitForTip("用户名或密码错误");
        // A refused login starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.eba_login_password, "123456");
        // With the server stopped the request fails outright, which gives a different tip than
        // refused credentials.
        server.stop();
        click(login, R.id.eba_login_btn);
        waitForTip("登录异常，请稍后重试！");
        // The progress overlay is hidden again after the failure, so the form can be used.
        assertEquals(View.GONE, login.findViewById(R.id.loginhold).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progresstext).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void heartbeatEndsSessionWhenTokenIsUnknown() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        final EbaService service = startService(main);
        tick();
        // The short sleep and idle let the heartbeat's response reach the service before errorcode
        // is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, field(service, "errorcode"));
        synchronized (server.data) {
            // Clearing all tokens makes the session token unknown to the server on the next beat.
            server.data.tokens.clear();
        }
        tick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(service, "errorcode") != 0;
            }
        });
        // The session ends on the tick after the error is recorded.
        tick();
        assertLoginOpened(service);
    }

    @Test
    public void fiveFailedHeartbeatsEndSession() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        final EbaService service = startService(main);
        server.stop();
        // Each failed beat lowers errorCount by one, from 3 after the first down to 0 after the
        // fourth.
        for (int i = 3; i >= 0; i--) {
            tick();
            final int left = i;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return field(service, "errorCount") == left;
                }
            });
        }
        // The fifth failure shows the connection tip, and the tick after it opens the login
        // screen.
        tick();
        waitForTip("与服务器连接失败,请检查网络！");
        tick();
        assertLoginOpened(service);
    }

    private static EbaService startService(EbaMainActivity main) {
        Application app = RuntimeEnvironment.getApplication();
        // The main screen starts the service; its intent is taken so the service can be built with
        // it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(EbaService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(EbaService.class, intent).create().get();
    }

    /** One heartbeat period. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    private static int field(EbaService service, String name) {
        // The named private field must exist and hold an Integer, which is unboxed here.
        return ReflectionHelpers.<Integer>getField(service, name);
    }

    private static void assertLoginOpened(EbaService service) {
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(EbaLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
