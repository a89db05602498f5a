/*
 * Drives the work-order search screen end to end: it opens the screen through the main and order
 * list screens, picks city, project, state and a time range, and reads the results screen that
 * search starts. openSearch first adds a city without projects to the server data, so that the
 * empty-project case can be reached by choosing the third city. results builds the results
 * activity from the intent the search screen started. It then waits until that activity's list
 * field is replaced, which shows that the server reply arrived. projects and ids flatten spinner
 * and list adapters into comma-joined strings, so a whole list is checked with one assertion.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aldemex.eba.Action.OrderModel;
import com.aldemex.eba.Model.ProjectResultModel;
import com.aldemex.eba.MyWorkOrder.EbaWorkOrderSearchActivity;
import com.aldemex.eba.MyWorkOrder.MyWorkorderActivity;
import com.aldemex.eba.MyWorkOrder.WorkOrderCompletedFrgment;
import com.aldemex.eba.MyWorkOrder.WorkOrderDetailActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.acitvity.RecordlistActivity;
import com.aldemex.ebaserver.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTestBase {

    @Test
    public void searchListsMatchingOrdersAndNoDataTextForNoMatch() throws Exception {
        EbaWorkOrderSearchActivity search = openSearch();
        // Before any city is chosen, the project spinner holds the projects of the first city.
        assertEquals("翠苑花园,海景大厦,滨江新城", projects(search));
        pickTime(search, R.id.starttime, 5);
        pickTime(search, R.id.endtime, 9);
        // updateDate takes a zero-based month, so month 0 with day 5 shows as the fifth of January
        // at midnight.
        assertEquals("2024-01-05T00:00:00", ((EditText) search.findViewById(R.id.starttime)).getText().toString());
        // State 1 within days 5 to 9 leaves exactly these three orders.
        assertEquals("o-3,o-4,o-5", ids(results(search, 1)));
        // Changing the city reloads projects asynchronously, so the test polls until the second
        // city's single project is listed.
        select(search, R.id.order_city_sp, 1);
        waitFor(() -> projects(search).equals("天河广场"));
        // State 3 in the same range matches nothing, so the results screen shows its no-data text
        // instead of rows.
        TextView none = (TextView) results(search, 3).findViewById(R.id.text_no_data);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("列表没有数据，请返回！", none.getText().toString());
        // Position 2 is the city added in openSearch, so its project list comes back empty.
        select(search, R.id.order_city_sp, 2);
        waitFor(() -> projects(search).isEmpty());
        // With no project chosen, search is refused with a tip and no screen is started.
        search.findViewById(R.id.seartch_btn).performClick();
        waitForTip("请选择项目！");
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void foundOrderOpensReadOnlyWithHistory() throws Exception {
        RecordlistActivity found = results(openSearch(), 1);
        // Opening a found order starts the detail screen in look mode: completed fragment, no
        // function button, history loaded.
        shadowOf((ListView) found.findViewById(R.id.recordlistid)).performItemClick(0);
        WorkOrderDetailActivity detail = next(found, WorkOrderDetailActivity.class);
        assertEquals("lookorder", detail.getIntent().getStringExtra("checkstring"));
        assertEquals(WorkOrderCompletedFrgment.class,
                detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        assertEquals(View.GONE, detail.findViewById(R.id.title_functionBtn).getVisibility());
        ListView history = (ListView) detail.findViewById(R.id.orderhistory_list);
        // History arrives from the server after the screen opens, so the test waits for its three
        // entries.
        waitFor(() -> history.getAdapter().getCount() == 3);
    }

    private EbaWorkOrderSearchActivity openSearch() throws Exception {
        // server.data is shared with the server thread, so it is changed only while holding its
        // lock.
        synchronized (server.data) {
            Data.City none = new Data.City(); // a city without projects
            none.CityID = "c-3";
            none.CityName = "东莞";
            server.data.cities.add(none);
        }
        EbaMainActivity main = login("zhangsan", "123456");
        click(main, R.id.my_work_order);
        MyWorkorderActivity orders = next(main, MyWorkorderActivity.class);
        click(orders, R.id.title_functionBtn);
        EbaWorkOrderSearchActivity search = next(orders, EbaWorkOrderSearchActivity.class);
        // Waiting for the first projects ensures the initial city and project replies have arrived
        // before a test picks anything.
        waitFor(() -> !projects(search).isEmpty());
        return search;
    }

    /** Picks the state (1 = 处理中), presses search, and waits for the list screen's reply. */
    private RecordlistActivity results(EbaWorkOrderSearchActivity search, int state) throws Exception {
        select(search, R.id.order_state_sp, state);
        search.findViewById(R.id.seartch_btn).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        ActivityController<RecordlistActivity> c = Robolectric.buildActivity(RecordlistActivity.class, started);
        // The list field is read before setup, so the later identity comparison detects when the
        // reply replaces it. A content check could pass before loading finished.
        Object initial = ReflectionHelpers.getField(c.get(), "recordshowlist");
        // setup runs the activity through create, start and resume, which sends the search
        // request.
        RecordlistActivity r = c.setup().get();
        waitFor(() -> ReflectionHelpers.getField(r, "recordshowlist") != initial);
        return r;
    }

    private static void select(EbaWorkOrderSearchActivity search, int id, int position) {
        ((Spinner) search.findViewById(id)).setSelection(position);
        // Idling the main looper runs the selection callbacks queued there, so the screen has
        // reacted before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the start or end time through its dialog to 2024-01-day 0:00. */
    private static void pickTime(EbaWorkOrderSearchActivity search, int id, int day) {
        // The field opens its dialog on touch, not on click, so a raw ACTION_DOWN event is
        // dispatched to it.
        search.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 0, day);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        // Hour and minute are set to zero so the field reads exactly midnight of the chosen day.
        time.setCurrentHour(0);
        time.setCurrentMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler write the chosen time into the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the project names in adapter order; an empty adapter gives an empty string, which the
     * waits use as "not loaded" or "no projects".
     */
    private static String projects(EbaWorkOrderSearchActivity search) {
        Spinner s = (Spinner) search.findViewById(R.id.project_sp);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((ProjectResultModel) s.getAdapter().getItem(i)).getProjectName());
        }
        return sb.toString();
    }

    /**
     * Joins the order ids of the results list in display order, for example "o-3,o-4,o-5".
     */
    private static String ids(RecordlistActivity r) {
        ListView list = (ListView) r.findViewById(R.id.recordlistid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((OrderModel) list.getAdapter().getItem(i)).getOrderID());
        }
        return sb.toString();
    }
}
