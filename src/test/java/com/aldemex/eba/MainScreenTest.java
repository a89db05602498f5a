/*
 * Exercises the main screen: its tiles and menu, the version check and app update, loading of
 * offline packages on start, and the background service that fills the dictionary and marks new
 * work orders. Tests change `server.data` under its lock, log in, and wait on local table counts,
 * the application's thread pool or the main looper. The count helper runs a row count query
 * against the local database that several of these waits use.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.aldemex.eba.CheckOrder.EbaWorkorderCheckActivity;
import com.aldemex.eba.KnowedgeCenter.DownPackageInBG;
import com.aldemex.eba.KnowedgeCenter.EbaDeviceActivity;
import com.aldemex.eba.MyWorkOrder.MyWorkorderActivity;
import com.aldemex.eba.PersonalCenter.Web;
import com.aldemex.eba.ReportFault.EBAFaultOrderActivity;
import com.aldemex.eba.SignInOut.CaptureActivity;
import com.aldemex.eba.acitvity.EbaLoginActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.service.EbaService;
import com.aldemex.eba.utils.DB.DB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public class MainScreenTest extends AppTestBase {

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        // The tiles, their screens and a view unique to each screen are parallel arrays, matched
        // by index.
        int[] tiles = {R.id.my_work_order, R.id.fault_entry, R.id.check_work_order, R.id.equipment_archives,
                R.id.performance_report};
        Class<?>[] screens = {MyWorkorderActivity.class, EBAFaultOrderActivity.class, EbaWorkorderCheckActivity.class,
                EbaDeviceActivity.class, Web.class};
        int[] views = {R.id.hold, R.id.faultOrder, R.id.nocheck, R.id.scanbutton, R.id.testweb};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            assertNotNull(next(main, (Class) screens[i]).findViewById(views[i]));
        }
        // A camera entry must exist before the sign-in tile can open the capture screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(main, R.id.out_in);
        // The capture screen learns from the whereFrom extra that it was opened for sign in or
        // out.
        assertEquals("outIn", next(main, CaptureActivity.class).getIntent().getStringExtra("whereFrom"));
    }

    @Test
    public void menuLogoutExitAndBack() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        main.onBackPressed();
        // Back and the home key both send the user to the home screen without finishing the main
        // screen.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        main.onKeyDown(KeyEvent.KEYCODE_HOME, null);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        // Menu.FIRST logs out: the login screen opens and the main screen finishes.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        next(main, EbaLoginActivity.class);
        assertTrue(main.isFinishing());

        main = login("zhangsan", "123456");
        click(main, R.id.fault_entry);
        EBAFaultOrderActivity other = next(main, EBAFaultOrderActivity.class);
        // Menu.FIRST + 1 exits: every open screen finishes, including the one opened from the main
        // screen.
        main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndInstalled() throws Exception {
        synchronized (server.data) {
            // A server version above the installed one makes login offer an upgrade.
            server.data.appVersion = "1.0.1";
        }
        final EbaMainActivity main = login("zhangsan", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本升级，是否升级", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous class hand the started intent back to the test.
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(main).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must hold exactly the body the test server serves for this version.
        assertEquals("APK eba.apk 1.0.1", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void startLoadsPackagesOnceAndOffersNoSameVersion() throws Exception {
        final EbaMainActivity main = login("zhangsan", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("device_information_table") == 3 && count("maintenance_table") == 3
                        && count("User_define_table") == 4;
            }
        });
        // The device package file's modification time is set to 1000 as a marker that shows
        // whether the file is written again.
        File device = new File(Environment.getExternalStorageDirectory(), "EBA/Package/c-1/device.gz");
        assertTrue(device.setLastModified(1000));
        synchronized (server.data) {
            // Only the package at index 2 gets a new version; the test expects it to add
            // maintenance rows.
            server.data.packages.get(2).Version = "2";
        }
        new DownPackageInBG(main).downOfflinePackage();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("maintenance_table") == 5;
            }
        });
        // The unchanged device package was not fetched again: its file keeps the marker time and
        // its table keeps three rows.
        assertEquals(1000, device.lastModified());
        assertEquals(3, count("device_information_table"));
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) EbaApplication.getInstance().getThreadPool();
        // Waiting for the pool to go idle lets the version check finish before the dialog check.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pool.getActiveCount() == 0;
            }
        });
        // With the same version on the server, no upgrade dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oneLineVersionFileOffersNothingAndDoesNotCrash() throws Exception {
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that escape any thread are captured, so a crash in a pool task fails the test
        // instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            synchronized (server.data) {
                // version.txt is given a single line, so a reader expecting more lines must cope
                // with the short file.
                server.data.files.put("version.txt", "1.0.1\n".getBytes("UTF-8"));
            }
            login("zhangsan", "123456");
            final ThreadPoolExecutor pool = (ThreadPoolExecutor) EbaApplication.getInstance().getThreadPool();
            // Requiring a completed task rules out passing before the check has even run.
            waitFor(() -> pool.getActiveCount() == 0 && pool.getCompletedTaskCount() > 0);
            Thread.sleep(300); // a failed task's thread reports its exception after the pool counts it
            assertNull(crash[0]);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // The previous handler is restored even when an assertion fails, so later tests are
            // not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void serviceLoadsDictionaryAndMarksNewOrders() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("User_define_table") == 4;
            }
        });
        // Emptying the dictionary table shows that the service built below reloads it.
        DB.clear("User_define_table", null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(EbaService.class, intent).create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count("User_define_table") == 4 && "1".equals(PreferenceManager
                        .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("mainpackage", ""));
            }
        });
        final View red = main.findViewById(R.id.notify_red);
        final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // One heartbeat period later the service has polled the orders and raised the red dot and
        // a single notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return red.getVisibility() == View.VISIBLE && shadowOf(nm).size() == 1;
            }
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Three unseen orders on the server give the count in the notification text.
        assertEquals("您有3条新工单", shadowOf(n).getContentText().toString());
        synchronized (server.data) {
            for (com.aldemex.ebaserver.Data.Order o : server.data.orders) {
                // Marking every order as seen should clear both signs on the next period.
                o.IsVeiw = "true";
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return red.getVisibility() == View.GONE && shadowOf(nm).size() == 0;
            }
        });
        main.sendBroadcast(new Intent("com.aldemex.eba.mainreceiver")); // no extras at all
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast with no extras still shows the red dot rather than being ignored.
        assertEquals(View.VISIBLE, red.getVisibility());
    }

    private static int count(String table) {
        // The table name is joined into the SQL directly, so only fixed names from these tests are
        // passed.
        Cursor c = new DB().getDB(false).rawQuery("select count(*) from " + table, null);
        try {
            // An empty result counts as 0; the cursor is closed in every case.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
