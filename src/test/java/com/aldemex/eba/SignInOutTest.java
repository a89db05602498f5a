/*
 * Tests signing in and out by QR code. Each test logs in, opens the scanner from the main tile and
 * feeds it a generated QR frame to reach the sign screen. GPS is enabled and a geocoder answer and
 * a location fix are simulated, so that screen has an address and coordinates. submit and refused
 * count the server's attendance records under its lock before and after an action, proving that
 * exactly one record or none was stored. scanCode is static and package-visible, so other tests
 * can reuse the scan path.
 */
package com.aldemex.eba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.aldemex.eba.SignInOut.CaptureActivity;
import com.aldemex.eba.SignInOut.SecondActivity;
import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.ebaserver.Data;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

public class SignInOutTest extends AppTestBase {

    /**
     * A sign point code that the server data holds as valid; scanning it shows that point's name.
     */
    private static final String HQ = "72a83552-771a-4454-99e2-20c5ae2a2f80";

    @Test
    public void signInAtKnownPoint() throws Exception {
        SecondActivity second = scan(HQ);
        waitForTip("获取扫描地址成功");
        assertEquals("公司总部", text(second, R.id.erweiaddr));
        // submit also checks that the record belongs to the logged-in user and that the screen
        // returns to the main one.
        Data.Attendance a = submit(second, R.id.inSubmit, "签入成功！");
        assertEquals("深圳市南山区科技园", text(second, R.id.localaddrtext));
        // Sign in is stored as type 0; the sign-out test expects 1.
        assertEquals(0, a.AttendanceType);
        assertEquals("深圳市南山区科技园", a.LBSStation);
        assertEquals(22.54, a.Latitude, 1e-9);
        assertEquals(113.95, a.Longitude, 1e-9);
        // Only the length is checked, since the time depends on the clock when the record was
        // made.
        assertEquals(19, a.AttendanceTime.length());
    }

    @Test
    public void signOutRecordsTypeOne() throws Exception {
        SecondActivity second = scan(HQ);
        // The point must be resolved before submitting, otherwise the screen refuses with the
        // invalid-point tip.
        waitFor(() -> "公司总部".equals(text(second, R.id.erweiaddr))); // the point is looked up first
        click(second, R.id.title_functionBtn);
        // Submitting before choosing in or out only shows this tip; submit then makes the choice.
        waitForTip("请选择签入签出！");
        assertEquals(1, submit(second, R.id.outSubmit, "签出成功！").AttendanceType);
    }

    @Test
    public void expiredOrUnknownPointIsRefused() throws Exception {
        // This code exists in the server data but is expired, so it is refused like an unknown
        // one.
        SecondActivity second = scan("a-2");
        waitForTip("此签到点已过期！请重新签到！");
        refused(second);
        second = scan("no-such-point");
        waitForTip("签到点不存在");
        // An unknown code leaves the point name empty.
        assertEquals("", text(second, R.id.erweiaddr));
        refused(second);
    }

    /** A submit without a point in use shows a tip, sends nothing and stays on the screen. */
    private void refused(SecondActivity second) throws Exception {
        int before;
        synchronized (server.data) {
            before = server.data.attendanceRecords.size();
        }
        // A choice is made first, so the refusal below comes from the missing point and not from
        // the missing choice.
        click(second, R.id.inSubmit);
        click(second, R.id.title_functionBtn);
        waitForTip("签到点无效，请重新扫描！");
        // No screen is started, and the record count below stays the same.
        assertNull(shadowOf(second).getNextStartedActivity());
        synchronized (server.data) {
            assertEquals(before, server.data.attendanceRecords.size());
        }
    }

    /** From the main screen's tile, scans the code and returns the sign in/out screen, with the device located. */
    private SecondActivity scan(String code) throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        // The GPS provider is enabled before the scan opens the sign screen, so location requests
        // made on creation find it on.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SecondActivity second = scanCode(main, R.id.out_in, code, SecondActivity.class);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "深圳市南山区科技园");
        // The location client's private geocoder is swapped to answer with one fixed address,
        // which becomes the local address and the record's LBSStation.
        shadowOf(ReflectionHelpers.<android.location.Geocoder>getField(second.mLocationClient, "geocoder"))
                .setFromLocation(Arrays.asList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners the sign screen registered, giving the latitude and
        // longitude stored in the record.
        shadowOf(lm).simulateLocation(fix);
        return second;
    }

    /** Clicks the button that opens the scanner, shows it a QR code of the text, and returns the screen it hands on to. */
    static <T extends Activity> T scanCode(Activity from, int button, String code, Class<T> to) throws Exception {
        // Registers camera 0 so the capture screen has a camera to open; Robolectric reports none
        // until one is added.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(from, button);
        CaptureActivity capture = next(from, CaptureActivity.class);
        Camera cam = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The QR square fits the preview's shorter side, so the whole code lies inside the frame.
        int side = Math.min(size.width, size.height);
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // Sized as an NV21 preview frame: one luma byte per pixel plus half as many chroma bytes,
        // for example 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma bytes of 128 are neutral, so only the luma plane written below carries the image.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luma 0 and everything else 255, including the area outside the
                // square.
                frame[y * size.width + x] = x < side && y < side && m.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the scanner's preview callback as if the camera had produced it.
        shadowOf(cam).invokePreviewCallback(frame);
        // A successful decode makes the capture screen start the target screen, which is returned.
        return next(capture, to);
    }

    /** Picks sign in or out, submits, and returns the record the back end kept; the screen returns to the main one. */
    private Data.Attendance submit(SecondActivity second, int choice, String tip) throws Exception {
        int before;
        synchronized (server.data) {
            before = server.data.attendanceRecords.size();
        }
        click(second, choice);
        click(second, R.id.title_functionBtn);
        waitForTip(tip);
        next(second, EbaMainActivity.class);
        synchronized (server.data) {
            assertEquals(before + 1, server.data.attendanceRecords.size());
            // Records are appended, so the new one sits at the old count.
            Data.Attendance a = server.data.attendanceRecords.get(before);
            assertEquals("u-1", a.AttendanceUserID);
            return a;
        }
    }

    private static String text(SecondActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
