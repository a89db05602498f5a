/*
 * Covers fault reporting against the in-process back end: orders made from a scanned device, from
 * the manual project and device lists, and reports saved as drafts while offline. Every submission
 * runs through refusedOnce first, which makes the back end reject one attempt and then restores
 * it. The order that follows can then be checked field by field in `server.data.orders`, always
 * read under that object's lock. The private helpers open the drafts list and manual screen only
 * after the data they need has loaded. They also pick projects, confirm offline saves and drive
 * the draft row context menu.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldemex.eba.Model.DeviceResultModel;
import com.aldemex.eba.ReportFault.EBAFaultEntryActivity;
import com.aldemex.eba.ReportFault.EBAFaultEntry_manual_Activity;
import com.aldemex.eba.ReportFault.EBAFaultOrderActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.utils.DB.DeviceInformationDao;
import com.aldemex.eba.utils.DB.FaultEntryDao;
import com.aldemex.eba.utils.DB.UserDefinedDao;
import com.aldemex.ebaserver.Data;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class FaultReportTest extends AppTestBase {

    /**
     * The fault type id the server's order is expected to carry when 门故障 is selected in the
     * spinner.
     */
    private static final String DOOR = "3b1f4c2e-0a7d-4c55-9a43-1f2e3d4c5b6a";

    @Test
    public void scannedDeviceReportWithPhotoCreatesOrder() throws Exception {
        synchronized (server.data) {
            // A second fault type named 困人, before 门故障: names and ids must stay in step.
            Map<String, String> twin = new HashMap<>(server.data.dictionary.get(1));
            // The copy gets its own id so that a mismatch between the selected name and the
            // submitted id would show in the DOOR check below.
            twin.put("DictionaryID", "twin-of-1");
            // Inserting at index 2 places the twin before the following entries, so any shift
            // between the name list and the id list would change the chosen id.
            server.data.dictionary.add(2, twin);
        }
        // The report is started by scanning e-1 from the drafts list's automatic report entry,
        // which fills the header from the local device table.
        EBAFaultEntryActivity entry = SignInOutTest.scanCode(drafts(login("zhangsan", "123456")), R.id.lay_fault_auto_report, "e-1",
                EBAFaultEntryActivity.class);
        assertEquals("翠苑花园", text(entry, R.id.tvProjectName));
        assertEquals("1号电梯", text(entry, R.id.tvMachineName));
        Spinner type = (Spinner) entry.findViewById(R.id.spinnerFault);
        // The fault type is chosen by its displayed name; the DOOR assertion below checks that the
        // matching id was sent.
        type.setSelection(((ArrayAdapter<String>) type.getAdapter()).getPosition("门故障"));

        // The camera button must start an image capture for a result, which the shadow lets the
        // test take and answer.
        click(entry, R.id.imageViewCamera);
        ShadowActivity.IntentForResult camera = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A real 8 by 8 JPEG is written so the screen can decode and scale the returned photo.
        File jpg = File.createTempFile("shot", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The screen copies the photo to the hard-coded /sdcard/aldemex/image/, a host path here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File("/sdcard/aldemex/image").mkdirs();
        // A folder stands where the scaled temp copy goes, so it cannot be written; the photo still shows.
        new File(Environment.getExternalStorageDirectory(), "aldemex/image/temp.png").mkdirs();
        // The captured file is handed back as the result data URI, as a camera app would return
        // it.
        shadowOf(entry).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.imageViewPic).getVisibility());
        // The private fileName field holds the path of the copy that the screen uploads; its name
        // is what the server should record.
        File photo = new File((String) ReflectionHelpers.getField(entry, "fileName"));

        type(entry, R.id.eba_fault_des, "门关不上");
        // The first submit is refused, so the order checked below comes from the second attempt on
        // the same screen.
        refusedOnce(entry, "e-1");
        click(entry, R.id.faultSubmit);
        waitForTip("故障报单提交成功！");
        next(entry, EBAFaultOrderActivity.class);
        synchronized (server.data) {
            Data.Order o = last();
            // Expects state 1, the scanned device, the door fault id, the typed text, the photo
            // path under /image/ and one history entry on the new order.
            assertEquals(Arrays.asList("1", "e-1", DOOR, "门关不上", "/image/" + photo.getName(), 1),
                    Arrays.asList(o.State, o.LogicEquipID, o.FaultTypeID, o.FaultDesc, o.NoRepairPhoto, o.history.size()));
            // The uploaded bytes must match the original JPEG exactly, so the photo is sent
            // unscaled even though the temp copy could not be written.
            assertArrayEquals(Files.readAllBytes(jpg.toPath()), server.data.files.get("image/" + photo.getName()));
        }
        // Both files live outside the test sandbox, so they are removed here.
        photo.delete();
        jpg.delete();
    }

    @Test
    public void manualReportFromBackEndListsCreatesOrder() throws Exception {
        EBAFaultEntry_manual_Activity entry = manual(drafts(login("zhangsan", "123456")));
        // The second project has the single device e-2, which pickSecondProject waits for.
        pickSecondProject(entry);
        type(entry, R.id.manul_fault_des, "按钮不亮");
        refusedOnce(entry, "e-2");
        click(entry, R.id.faultSubmit);
        waitForTip("故障报单提交成功！");
        next(entry, EBAFaultOrderActivity.class);
        synchronized (server.data) {
            Data.Order o = last();
            // The handling user u-2 is expected to come from the back end's data for e-2, and an
            // order with no photo stores an empty photo path.
            assertEquals(Arrays.asList("1", "e-2", "u-2", "按钮不亮", ""),
                    Arrays.asList(o.State, o.LogicEquipID, o.HandleUserID, o.FaultDesc, o.NoRepairPhoto));
        }
    }

    @Test
    public void offlineReportsAreSavedAsDraftsThenEditedSubmittedOrDeleted() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        EBAFaultOrderActivity list = drafts(main);
        // The original network info is kept so the connection can be restored later.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screens treat the device as offline, so submitting
        // offers to save a draft instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        EBAFaultEntryActivity entry = SignInOutTest.scanCode(list, R.id.lay_fault_auto_report, "e-1", EBAFaultEntryActivity.class);
        type(entry, R.id.eba_fault_des, "门关不上");
        // The first draft is for e-1 with a description.
        saveOffline(entry);
        EBAFaultEntry_manual_Activity edit = manual(list);
        pickSecondProject(edit);
        // The second draft, for e-2, has no description; it is the one later refused on submit.
        saveOffline(edit);

        // Reopening the list from the main screen reloads the drafts from the local table.
        list = drafts(main);
        ((ListView) list.findViewById(R.id.faultOrder)).performItemClick(null, 0, 0);
        edit = next(list, EBAFaultEntry_manual_Activity.class);
        assertEquals("门关不上", text(edit, R.id.manul_fault_des));
        Spinner device = (Spinner) edit.findViewById(R.id.manul_fault__devicename);
        // The e-1 draft is expected as row 0, so the edit screen must restore its device once the
        // device list loads.
        waitFor(() -> device.getCount() > 0 && "e-1".equals(((DeviceResultModel) device.getSelectedItem()).getLogicEquipID()));
        type(edit, R.id.manul_fault_des, "门关不严");
        // Saving the edit updates the existing draft rather than adding one, so the list still
        // holds two rows.
        click(edit, R.id.faultsave);
        waitForTip("数据保存成功！");
        list = next(edit, EBAFaultOrderActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.faultOrder);
        assertEquals(2, rows.getCount());

        // Back online, drafts can be submitted from their context menu.
        shadowOf(cm).setActiveNetworkInfo(online);
        menu(list, 1, 0);
        // The e-2 draft, with no description, is refused by the same check as the entry screen and
        // stays in the list.
        waitForTip("故障描述不能为空！");
        menu(list, 0, 0);
        waitForTip("故障报单提交成功！");
        // A submitted draft leaves the list, leaving only the e-2 draft at row 0.
        assertEquals(1, rows.getCount());
        synchronized (server.data) {
            // The server got the edited text, not the one first typed.
            assertEquals(Arrays.asList("e-1", "门关不严"), Arrays.asList(last().LogicEquipID, last().FaultDesc));
        }
        // Item 1 deletes the remaining draft, which must also clear it from the local draft table
        // for user u-1.
        menu(list, 0, 1);
        assertEquals(0, rows.getCount());
        assertTrue(new FaultEntryDao().findAll("u-1").isEmpty());
    }

    @Test
    public void manualReportNeedsDeviceAndDescription() throws Exception {
        EBAFaultEntry_manual_Activity entry = manual(drafts(login("zhangsan", "123456")));
        int orders;
        synchronized (server.data) {
            // The order count is taken before the attempts, so the final check proves that neither
            // refused submit reached the server.
            orders = server.data.orders.size();
        }
        // After a project with a device, one without leaves no device to file the order on.
        ((Spinner) entry.findViewById(R.id.manul_fault_project)).setSelection(2);
        Spinner device = (Spinner) entry.findViewById(R.id.manul_fault__devicename);
        // The device list empties once the project without devices is loaded.
        waitFor(() -> device.getCount() == 0);
        type(entry, R.id.manul_fault_des, "按钮不亮");
        click(entry, R.id.faultSubmit);
        // The missing device is reported before the description is checked.
        waitForTip("请选择设备!");
        pickSecondProject(entry);
        // Clearing the description makes the second check fail on its own, with a valid device
        // selected.
        type(entry, R.id.manul_fault_des, "");
        click(entry, R.id.faultSubmit);
        waitForTip("请输入故障描述");
        synchronized (server.data) {
            assertEquals(orders, server.data.orders.size());
        }
    }

    /**
     * Callers must hold the `server.data` lock; the list must not be empty.
     */
    private Data.Order last() {
        return server.data.orders.get(server.data.orders.size() - 1);
    }

    /** Waits for the offline packages to fill the device and dictionary tables, then opens the drafts list. */
    private EBAFaultOrderActivity drafts(EbaMainActivity main) throws Exception {
        waitFor(() -> !new DeviceInformationDao().getDeviceInformationFromID("e-1").isEmpty()
                && new UserDefinedDao().findFaultTypeByPid("6eca12f1-4f93-4d82-b47a-762e223de04b").get("keyStr").size() == 3);
        click(main, R.id.fault_entry);
        return next(main, EBAFaultOrderActivity.class);
    }

    /** Opens the manual screen and waits for the login city's projects and the first project's device. */
    private static EBAFaultEntry_manual_Activity manual(EBAFaultOrderActivity list) throws Exception {
        click(list, R.id.lay_fault_manual_report);
        EBAFaultEntry_manual_Activity entry = next(list, EBAFaultEntry_manual_Activity.class);
        Spinner project = (Spinner) entry.findViewById(R.id.manul_fault_project);
        Spinner device = (Spinner) entry.findViewById(R.id.manul_fault__devicename);
        // Three projects in the login city and one device for the preselected first project.
        waitFor(() -> project.getCount() == 3 && device.getCount() == 1);
        return entry;
    }

    private static void pickSecondProject(EBAFaultEntry_manual_Activity entry) throws Exception {
        ((Spinner) entry.findViewById(R.id.manul_fault_project)).setSelection(1);
        Spinner device = (Spinner) entry.findViewById(R.id.manul_fault__devicename);
        // Index 1 selects the second project, whose single device is e-2; the device list reloads
        // asynchronously.
        waitFor(() -> device.getCount() == 1 && "e-2".equals(((DeviceResultModel) device.getSelectedItem()).getLogicEquipID()));
    }

    private static void saveOffline(Activity entry) throws Exception {
        click(entry, R.id.faultSubmit);
        // Offline, submit asks whether to save locally, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTip("数据保存成功！");
        // After saving, the submit button is enabled again, so the screen is not left blocked.
        assertTrue(entry.findViewById(R.id.faultSubmit).isEnabled());
    }

    /** The back end refuses the report once (the device's maintainer is unknown): the screen can submit again. */
    private void refusedOnce(Activity entry, String device) throws Exception {
        String maintainer;
        int orders;
        synchronized (server.data) {
            // put returns the previous maintainer, which is kept so it can be restored below.
            maintainer = server.data.device(device).put("MaintainerID", "nobody");
            orders = server.data.orders.size();
        }
        click(entry, R.id.faultSubmit);
        waitForTip("用户不存在");
        // After the refusal the button is enabled and the upload overlay is hidden, so the user
        // can retry.
        assertTrue(entry.findViewById(R.id.faultSubmit).isEnabled());
        assertEquals(View.GONE, entry.findViewById(R.id.linearlayout_upload).getVisibility());
        synchronized (server.data) {
            assertEquals(orders, server.data.orders.size());
            // Restoring the maintainer lets the next submit succeed.
            server.data.device(device).put("MaintainerID", maintainer);
        }
    }

    /** Long-presses a draft row and picks an entry of its context menu (0 submit, 1 delete). */
    private static void menu(EBAFaultOrderActivity list, int row, int item) throws Exception {
        // Idling first runs pending layout, so the list has child views for getChildAt to return.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) list.findViewById(R.id.faultOrder)).getChildAt(row).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The second idle runs the work posted by the menu choice before the caller checks the
        // tips and rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
