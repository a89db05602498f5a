/*
 * Each test gets a fresh stub server started before it and stopped after it, with the app's
 * preferences pointed at its port, so login and every later request reach it. Helpers work through
 * the main looper: waitFor idles it until a condition holds, next opens the screen an activity
 * launched, and answerNewestFirst swaps ProtocolManager's pool to reorder replies.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.eba.acitvity.EbaLoginActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.ProtocolManager;
import com.aldemex.ebaserver.EbaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the back-end replacement on a free loopback port, points the app's server settings at it,
 * and drives the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected EbaServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, read back by getPort; the data file seeds the
        // users and orders.
        server = EbaServer.start(0, "stubs/com/aldemex/ebaserver/data.json");
        String port = String.valueOf(server.getPort());
        // commit writes synchronously, so the settings are in place before any screen builds a
        // request address from them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverip", "127.0.0.1").putString("serverport", port)
                .putString("serverCheckport", port).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (work on pool threads posts back to it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with a failure after 15 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Replies posted to the main handler by SoapAction and TipText only run when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** The text of the last TipText (or plain toast) shown. */
    protected static String lastTip() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A TipText toast carries its text in tiptext_text of its custom view; other toasts are
        // read through the shadow's plain text.
        if (toast.getView() != null && toast.getView().findViewById(R.id.tiptext_text) != null) {
            return ((TextView) toast.getView().findViewById(R.id.tiptext_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForTip(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(lastTip());
            }
        });
    }

    /**
     * Waits until the activity starts another screen, and opens that screen as Android would: the
     * Intent reaches it through a Parcel.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        // One-element array so the anonymous Callable can hand the found Intent back out.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each launch is consumed
                // by one call to next.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Going through a Parcel gives the new screen copies of its extras rather than the
        // caller's objects, so extras such as workinfo must survive serialization as on a device.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the requests that the clicks send newest first, so the earliest reply comes last, and
     * waits until all have been answered.
     */
    protected static void answerNewestFirst(Runnable clicks) throws Exception {
        ProtocolManager pm = ProtocolManager.getProtocolManager();
        ThreadPoolExecutor pool = ReflectionHelpers.getField(pm, "threadPool");
        CountDownLatch gate = new CountDownLatch(1);
        // offer is redirected to offerFirst, so each newly queued task goes to the front and the
        // worker takes the newest first.
        ThreadPoolExecutor lifo = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return offerFirst(r);
            }
        });
        // This blocker holds the only thread until the gate opens, so every request from the
        // clicks queues up behind it.
        lifo.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        ReflectionHelpers.setField(pm, "threadPool", lifo);
        try {
            clicks.run();
            // Counted while the gate is still closed, so every request the clicks sent is still in
            // the queue.
            int sent = lifo.getQueue().size();
            gate.countDown();
            // The blocker counts as one completed task, hence sent + 1.
            waitFor(() -> lifo.getCompletedTaskCount() == sent + 1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The original pool is restored even if the clicks or the wait fail, so later tests
            // get normal ordering.
            ReflectionHelpers.setField(pm, "threadPool", pool);
            lifo.shutdown();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    protected EbaMainActivity login(String name, String password) throws Exception {
        EbaLoginActivity login = Robolectric.buildActivity(EbaLoginActivity.class).setup().get();
        type(login, R.id.eba_login_username, name);
        type(login, R.id.eba_login_password, password);
        click(login, R.id.eba_login_btn);
        EbaMainActivity main = next(login, EbaMainActivity.class);
        // Login must have stored the user name and a token before the main screen counts as
        // reached.
        assertEquals(name, PreferenceManager.getDefaultSharedPreferences(login).getString("loginname", ""));
        assertNotNull(EbaApplication.getInstance().getMtokenID());
        return main;
    }
}
