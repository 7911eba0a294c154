/*
 * Scans a sign-in QR code end to end: the home tab's menu opens the scanner for a result, a
 * synthetic camera frame of the code is handed to it, and the result makes the main screen open
 * the sign-in page, whose served content is checked.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldenor.blxt.R;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.mlplayer.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CaptureActivityTest extends AppTestBase {

    @Test
    public void aScannedSignInCodeOpensTheSignInPage() throws Exception {
        CMMainUI main = CMMainUITest.loginToMain();
        Toolbar bar = (Toolbar) CMMainUITest.openTab(main, 2, CMHomePageFragment.class).getView().findViewById(R.id.toolbar);
        // The QR menu item starts CaptureActivity for a result, recorded by the shadow activity.
        bar.getMenu().performIdentifierAction(R.id.menu_qrcode, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The camera hands a preview frame (grey levels, the QR code) to the scanner.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup();
        CaptureActivity capture = controller.get();
        int size = 200;
        BitMatrix qr = new QRCodeWriter().encode("signin:sign7", BarcodeFormat.QR_CODE, size, size);
        // A 4:2:0 frame: the first 200 × 200 = 40000 bytes are the luminance plane, 0 for a dark
        // module and 255 for a light one, and the remaining 20000 chroma bytes stay zero.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // The camera's preview size is set to match the frame's 200 by 200.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        capture.onPreviewFrame(frame, camera);
        // Decoding "signin:sign7" ends the scanner with signId "sign7" in its result.
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("sign7", result.getStringExtra("signId"));

        // The result is delivered back to the main screen under the scan's request.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        waitFor(() -> true);
        // The main screen has chosen the sign-in fragment as the detail and started the detail
        // page that shows it.
        assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSignInfoFragment);
        com.soldenor.mlplayer.phone.DetailActivity page = Robolectric.buildActivity(com.soldenor.mlplayer.phone.DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The server's page for the sign-in must name the training.
        assertTrue(webPage(page).contains("New staff training, day 1"));
    }
}
