/*
 * Covers binding trackers on the device list screen, by typed IMEI and by a scanned QR code, as
 * well as choosing the current tracker, deleting one, and binding a tracker someone else manages.
 * openDevices logs in and opens the device screen, and bindByHand taps add and answers the dialog
 * with an IMEI. swipe slides a row left and returns the popup that holds its buttons. assertRows
 * settles and compares rows by IMEI. frame builds a preview buffer the scanner can decode. The
 * checks cover toasts, list order, Utils' current device id and the server's records.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.QRCodeActivity;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mei_husky.library.view.QRCodeScannerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

public class DeviceTest extends AppTestBase {

    @Test
    public void bindsByImeiAndQrCodeChoosesAndDeletes() throws Exception {
        String mobile = newMobile();
        // Both IMEIs are built from this test's mobile number and differ only in their last two
        // digits, 01 and 02.
        String byHand = "86" + mobile + "01", byCode = "86" + mobile + "02";
        DeviceActivity devices = openDevices(mobile);
        // A user with no tracker gets the no-device toast on opening the screen.
        assertEquals(devices.getString(R.string.tv_no_bund_device), ShadowToast.getTextOfLatestToast());
        bindByHand(devices, byHand);
        assertEquals(devices.getString(R.string.bund_success), ShadowToast.getTextOfLatestToast());

        // The camera sees a QR code holding "imei;imsi"; the scan comes back as the screen's result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(devices, R.id.add_btn);
        QRCodeActivity scan = next(devices, QRCodeActivity.class);
        // The scanner view keeps its camera in a private field named camera. The test reads it to
        // learn the preview size and to feed a frame through Robolectric's camera shadow.
        Field field = QRCodeScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.findViewById(R.id.scanner_view));
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(byCode + ";460001234567890", size.width, size.height));
        settle();
        // A successful scan finishes the scan screen with its result set.
        assertTrue(scan.isFinishing());
        // Robolectric does not deliver one activity's result to another, so the scan's result code
        // and intent are passed to the device screen by hand.
        shadowOf(devices).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        settle();
        assertEquals(devices.getString(R.string.bund_success), ShadowToast.getTextOfLatestToast());
        JsonObject scanned = server.device(byCode);
        assertEquals(mobile, scanned.get("manager").getAsString());
        assertEquals("460001234567890", scanned.get("imsi").getAsString());

        // The current tracker heads the list; choosing the other moves it up.
        ListView list = (ListView) devices.findViewById(R.id.sl_listview);
        assertRows(list, byHand, byCode);
        assertEquals(devices.getString(R.string.tv_has_bund), text(list, 1, R.id.tv_bund));
        // The change button on the swiped row makes that tracker current, and the list reorders
        // with it at the head.
        swipe(list, 1).findViewById(R.id.btn_change).performClick();
        assertRows(list, byCode, byHand);
        // The current tracker, as Utils reports it, is the server's deviceId of the chosen one.
        assertEquals(scanned.getAsJsonObject("info").get("deviceId").getAsString(), Utils.getApplyDeviceId());

        // Deleting the current tracker makes the other one current.
        swipe(list, 0).findViewById(R.id.btn_delete).performClick();
        // Answering the confirm dialog lets the delete go ahead, and the server then clears the
        // tracker's manager.
        answer(null);
        assertEquals(devices.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertRows(list, byHand);
        assertTrue(server.device(byCode).get("manager").isJsonNull());
        assertEquals(server.device(byHand).getAsJsonObject("info").get("deviceId").getAsString(), Utils.getApplyDeviceId());
    }

    @Test
    public void bindingAManagedTrackerAsksItsManager() throws Exception {
        String owner = newMobile(), mobile = newMobile();
        String imei = "86" + owner + "01";
        server.addUser(owner, Utils.signPassword("secret1"));
        server.bind(owner, imei);
        DeviceActivity devices = openDevices(mobile);
        // Dropping the leading digit gives a number the app rejects with the IMEI-error toast, and
        // the server keeps no record of it.
        bindByHand(devices, imei.substring(1));
        assertEquals(devices.getString(R.string.tv_imei_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.device(imei.substring(1)));

        bindByHand(devices, imei);
        // The full IMEI belongs to a tracker the owner manages, so binding becomes a follow
        // request. The manager stays the same, followers stays empty, the requester joins verifys,
        // and the owner gets an ATTENTION notification.
        assertEquals(devices.getString(R.string.bund_authorize), ShadowToast.getTextOfLatestToast());
        JsonObject tracker = server.device(imei);
        assertEquals(owner, tracker.get("manager").getAsString());
        assertEquals(0, tracker.getAsJsonArray("followers").size());
        assertEquals(mobile, tracker.getAsJsonArray("verifys").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals("ATTENTION", server.notifys(owner).get(0).get("notifyType").getAsString());
        // Called with no IMEIs, this checks that the list shows no rows.
        assertRows((ListView) devices.findViewById(R.id.sl_listview));
    }

    static DeviceActivity openDevices(String mobile) throws Exception {
        com.evretec.locator.activity.MainActivity main = logIn(mobile, "secret1");
        click(main, R.id.device_btn);
        return next(main, DeviceActivity.class);
    }

    private static void bindByHand(DeviceActivity devices, String imei) throws Exception {
        click(devices, R.id.add_device_btn);
        answer(imei);
    }

    /** The rows the list shows, by IMEI. */
    static void assertRows(ListView list, String... imeis) throws Exception {
        // Settles first, so any pending reload has redrawn the rows before they are counted.
        settle();
        assertEquals(imeis.length, list.getChildCount());
        for (int i = 0; i < imeis.length; i++) {
            assertEquals(imeis[i], text(list, i, R.id.tv_imei));
        }
    }

    /** Slides a row to the left; returns the buttons shown beside it. */
    static View swipe(ListView list, int row) {
        View item = list.getChildAt(row);
        // Touches at the row's vertical middle. The touch starts 10 px from the right edge and
        // ends 10 px from the left, all within 100 ms.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // The buttons live in a popup rather than in the row, so they are read from the latest
        // popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** An NV21 camera frame showing the text as a QR code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Encodes the text into a 200 by 200 bit matrix.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 stores width*height luma bytes followed by half as many interleaved chroma bytes.
        // For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 255 makes the frame white, and chroma 128 keeps it colourless.
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0, shifted to the centre. For 640x480 the code's
                    // top-left lands at x 220, y 140. The preview must be at least 200 in each
                    // direction for the offsets to stay non-negative.
                    nv21[(y + (height - code.getHeight()) / 2) * width + x + (width - code.getWidth()) / 2] = 0;
                }
            }
        }
        return nv21;
    }
}
