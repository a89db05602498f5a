/*
 * Checks app start-up without the test server. It verifies the application class, the tables the
 * local database helper creates, that the login screen fills its fields from default shared
 * preferences, and that it toggles the server settings row. It runs on its own Robolectric runner
 * because it does not extend AppTestBase.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.aldemex.eba.acitvity.EbaLoginActivity;
import com.aldemex.eba.application.EbaApplication;
import com.aldemex.eba.utils.DB.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationOpensDatabaseAndLoginScreenRestoresSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EbaApplication);
        // Reading names from sqlite_master lists the tables that exist once the helper has opened
        // the database.
        Cursor c = new DB().getDB(false).rawQuery("select name from sqlite_master where type='table'", null);
        StringBuilder tables = new StringBuilder();
        while (c.moveToNext()) {
            // The trailing space lets contains(t + " ") match whole names only, so a table whose
            // name merely starts with an expected one cannot pass.
            tables.append(c.getString(0)).append(' ');
        }
        c.close();
        for (String t : new String[] {"t_fault_entry", "package_down_table", "device_information_table",
                "User_define_table", "maintenance_table"}) {
            // The found table list is the failure message, so a missing table is easy to spot.
            assertTrue(tables.toString(), tables.toString().contains(t + " "));
        }

        // commit writes synchronously before the activity is built, so its creation reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("loginname", "zhangsan").putString("serverip", "10.1.2.3")
                .putString("serverport", "81").commit();
        EbaLoginActivity login = Robolectric.buildActivity(EbaLoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.eba_login_username)).getText().toString());
        assertEquals("10.1.2.3", ((EditText) login.findViewById(R.id.ip_edit)).getText().toString());
        assertEquals("81", ((EditText) login.findViewById(R.id.port_edit)).getText().toString());

        View ports = login.findViewById(R.id.login_port_ll);
        // The settings row starts hidden, and each click on the server label flips its visibility.
        assertEquals(View.GONE, ports.getVisibility());
        login.findViewById(R.id.serverclick).performClick();
        assertEquals(View.VISIBLE, ports.getVisibility());
        login.findViewById(R.id.serverclick).performClick();
        assertEquals(View.GONE, ports.getVisibility());
    }
}
