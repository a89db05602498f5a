/*
 * Drives the equipment archive screens end to end against the in-process back end that
 * `server.data` holds. Each test logs in, waits for the offline packages to fill the local device
 * and maintenance tables, and opens the archive screen. It then scans a code, opens device
 * details, maintenance points and record lists, or works the offline package manager and its city
 * search. The private helpers find rows, read view text and look up the local device table that
 * these checks depend on.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.eba.KnowedgeCenter.EbaDeviceActivity;
import com.aldemex.eba.KnowedgeCenter.EbaDeviceDetailsActivity;
import com.aldemex.eba.KnowedgeCenter.EbaOfflineActivity;
import com.aldemex.eba.KnowedgeCenter.MainpointActivity;
import com.aldemex.eba.Model.CitynameInfo;
import com.aldemex.eba.Model.OfflinePackageModel;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.acitvity.RecordDetailActivity;
import com.aldemex.eba.acitvity.RecordlistActivity;
import com.aldemex.eba.utils.DB.DeviceInformationDao;
import com.aldemex.eba.utils.DB.MaintenanceDao;
import com.aldemex.ebaserver.Data;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveTest extends AppTestBase {

    @Test
    public void scanShowsDeviceFromLocalTable() throws Exception {
        // The device checks below read only the local tables that archives() waited for, so they
        // need no further network round trip.
        EbaDeviceActivity archives = archives();
        // Scanning e-1, an id present in the local table, fills the detail header from that
        // table's row.
        EbaDeviceDetailsActivity d = SignInOutTest.scanCode(archives, R.id.scanbutton, "e-1", EbaDeviceDetailsActivity.class);
        assertEquals("翠苑花园", text(d, R.id.project_name));
        assertEquals("1号电梯", text(d, R.id.device_name));
        assertEquals("1栋", text(d, R.id.position_name));
        assertEquals("DT-001", text(d, R.id.deviceid));
        // e-9 is not in the local table, so the same screen shows its no-data text and hides the
        // project block instead.
        d = SignInOutTest.scanCode(archives, R.id.scanbutton, "e-9", EbaDeviceDetailsActivity.class);
        assertEquals("列表没有数据，请检查更新设备离线包！", text(d, R.id.nodata_text));
        assertEquals(View.GONE, d.findViewById(R.id.project_linearlayout).getVisibility());
        // With no device loaded, asking for maintenance points ends in a tip rather than opening
        // MainpointActivity.
        click(d, R.id.mainpoint);
        waitForTip("此设备没有维修要点，请检查对应维修要点离线包已下载");
    }

    @Test
    public void detailsOpenMaintenancePointsAndRecords() throws Exception {
        EbaDeviceDetailsActivity d = SignInOutTest.scanCode(archives(), R.id.scanbutton, "e-1", EbaDeviceDetailsActivity.class);
        click(d, R.id.mainpoint);
        // The point list is filled from the maintenance table, which archives() waited on for this
        // device's model and city.
        MainpointActivity points = next(d, MainpointActivity.class);
        ListView names = (ListView) points.findViewById(R.id.docname_list);
        assertEquals(2, names.getAdapter().getCount());
        // Each adapter item is a list whose first element is the document name shown in the row.
        assertEquals("困人救援步骤", ((List<?>) names.getAdapter().getItem(0)).get(0));
        // Clicking the first point loads its content into the web view, which becomes visible; the
        // shadow records the last loadDataWithBaseURL call so its HTML can be searched.
        names.performItemClick(null, 0, 0);
        WebView web = (WebView) points.findViewById(R.id.mainpoint_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("盘车平层"));

        // records() waits until the maintenance record list holds exactly one row before the row
        // is clicked.
        RecordlistActivity maintenance = records(d, R.id.weibao_record, 1);
        ((ListView) maintenance.findViewById(R.id.recordlistid)).performItemClick(null, 0, 0);
        RecordDetailActivity detail = next(maintenance, RecordDetailActivity.class);
        assertEquals("月度保养", text(detail, R.id.faultdectext));
        assertEquals("1栋", text(detail, R.id.locationtext));
        ListView history = (ListView) detail.findViewById(R.id.orderhistory_list);
        // The history list of the detail screen loads after the screen opens, so its count of four
        // is polled rather than read at once.
        waitFor(() -> history.getAdapter().getCount() == 4);
        // The repair record list is opened from the same details screen and must reach eight rows.
        records(d, R.id.repair_record, 8);
    }

    @Test
    public void offlineManagerDownloadsAndUpdates() throws Exception {
        EbaDeviceActivity archives = archives();
        // The server data is changed under its own lock, as every access to `server.data` in these
        // tests is.
        synchronized (server.data) {
            // The new package belongs to a city with no local data yet, so the manager should show
            // it as not downloaded.
            Data.Pkg p = new Data.Pkg();
            p.CityID = "c-3";
            p.CityName = "东莞";
            p.FileID = "f-dev-c3";
            p.FileType = "1";
            p.FilePath = "/Package/c-3/device.gz";
            p.Version = "1";
            server.data.packages.add(p);
            // e-4 is a copy of e-3 moved to the new city, so it can only reach the local table
            // through the new package.
            Map<String, String> e4 = new HashMap<>(server.data.device("e-3"));
            e4.put("LogicEquipID", "e-4");
            e4.put("CityID", "c-3");
            server.data.devices.add(e4);
            // Renaming e-1 on the server marks whether the update below really fetched the newer
            // package.
            server.data.device("e-1").put("LogicName", "1号客梯");
            // Raising the version of the package at index 1 is what the test expects to turn the
            // first 深圳 row to 更新, while the second row stays 已下载.
            server.data.packages.get(1).Version = "2";
        }
        click(archives, R.id.title_functionBtn);
        EbaOfflineActivity offline = next(archives, EbaOfflineActivity.class);
        ExpandableListView lv = (ExpandableListView) offline.findViewById(R.id.offline_areaList);
        // The area list stays hidden until the package list has loaded from the server.
        waitFor(() -> lv.getVisibility() == View.VISIBLE);
        // Three groups are expected: the two seeded cities plus 东莞 added above.
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
        assertEquals("已下载", status(row(lv, "深圳", 1)));
        View update = row(lv, "深圳", 0), fresh = row(lv, "东莞", 0);
        assertEquals("更新", status(update));
        assertEquals("未下载", status(fresh));
        // Downloading the fresh package is confirmed through the local table, not the row, by
        // waiting for e-4 to appear.
        fresh.findViewById(R.id.offlinePackage_item_downBtn).performClick();
        waitFor(() -> device("e-4") != null);
        update.findViewById(R.id.offlinePackage_item_downBtn).performClick();
        // The update counts as done only once the local row for e-1 carries the new server name.
        waitFor(() -> "1号客梯".equals(device("e-1")));
        // Rows are fetched again through row(), so these checks read the adapter's current state
        // rather than the views captured before the clicks.
        assertEquals("已下载", status(row(lv, "东莞", 0)));
        assertEquals("已下载", status(row(lv, "深圳", 0)));
    }

    @Test
    public void searchFindsCityByNameOrPinyin() throws Exception {
        EbaDeviceActivity archives = archives();
        click(archives, R.id.title_functionBtn);
        EbaOfflineActivity offline = next(archives, EbaOfflineActivity.class);
        // The search box only works once the area list has loaded and is visible.
        waitFor(() -> offline.findViewById(R.id.offline_areaList).getVisibility() == View.VISIBLE);
        click(offline, R.id.offline_searchText);
        ExpandableListView found = (ExpandableListView) offline.findViewById(R.id.searchresult);
        // The Chinese name, full pinyin and pinyin initials must each narrow the result to the
        // same single city.
        for (String q : new String[] {"广州", "guangzhou", "gz"}) {
            type(offline, R.id.offline_searchEditText, q);
            ExpandableListAdapter a = found.getExpandableListAdapter();
            // The query is passed as the assertion message, so a failure names the form of the
            // search that broke.
            assertEquals(q, 1, a.getGroupCount());
            assertEquals("广州", ((CitynameInfo) a.getGroup(0)).getCityname());
            // Two children are expected under 广州, one per package the city has.
            assertEquals(2, a.getChildrenCount(0));
        }
    }

    /** Logs in, waits for the offline packages to land, and opens the equipment archives. */
    private EbaDeviceActivity archives() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        // All four conditions must hold together, since the archive tests use both seeded cities'
        // devices and their maintenance points.
        waitFor(() -> device("e-1") != null && device("e-3") != null
                && !new MaintenanceDao().getMainpointInformation("LEHY-II", "t-1", "三菱", "c-1").isEmpty()
                && !new MaintenanceDao().getMainpointInformation("VX", "t-2", "日立", "c-2").isEmpty());
        click(main, R.id.equipment_archives);
        return next(main, EbaDeviceActivity.class);
    }

    /** The local device name of the id, or null. */
    private static String device(String id) {
        List<String> d = new DeviceInformationDao().getDeviceInformationFromID(id);
        // An unknown id yields an empty list; otherwise index 1 of the row is taken as the name.
        return d.isEmpty() ? null : d.get(1);
    }

    /** Opens a record list from the device details and waits for its rows. */
    private static RecordlistActivity records(EbaDeviceDetailsActivity d, int button, int count) throws Exception {
        click(d, button);
        RecordlistActivity records = next(d, RecordlistActivity.class);
        ListView list = (ListView) records.findViewById(R.id.recordlistid);
        // The rows load after the screen opens, so the exact count is polled.
        waitFor(() -> list.getAdapter().getCount() == count);
        return records;
    }

    /**
     * Builds the child view at the given index under the group whose city name matches, with no
     * view to reuse.
     */
    private static View row(ExpandableListView lv, String city, int child) {
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (city.equals(((OfflinePackageModel) a.getGroup(g)).getCityName())) {
                return a.getChildView(g, child, false, null, lv);
            }
        }
        // fail() throws, so the return below is never reached when no group matches the city.
        fail(city);
        return null;
    }

    private static String status(View row) {
        // Reads the download state label of a package row, such as 已下载, 更新 or 未下载.
        return text(row, R.id.offlinePackage_item_downMsg);
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a View as the root to search, so one helper serves both
        // screens and list rows.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
