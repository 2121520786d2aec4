/*
 * Robolectric tests that drive the scanner activity through its real launch intent, a fake preview
 * surface and the shadow camera, then push synthetic frames into the camera's preview callback.
 * Each test must call startScanning first, because it builds the activity, fires the surface
 * callbacks that make the camera preview, and stores the controller in mController for later
 * lookups and lifecycle calls. frame builds the byte buffer the callback receives. A frame holding
 * a QR code must start the result screen and add a history entry. A blank frame must start nothing
 * and leave the next frame still being decoded.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest
{
    private ActivityController<CaptureActivity> mController;

    /** Starts the manifest's launcher and creates its preview surface; returns the opened camera. */
    private Camera startScanning()
    {
        // Looking up the package's launch intent proves the manifest's launcher is this activity,
        // not only that the activity can be built directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.syderix.home.nga");
        assertEquals(CaptureActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout, so the preview view exists
        // before the surface is faked.
        mController = Robolectric.buildActivity(CaptureActivity.class, launch).setup();
        SurfaceView preview = (SurfaceView) mController.get().findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates a surface on its own, so surfaceCreated is called on every
        // callback the activity registered; the previewing check that follows depends on this.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        // Read by field name through reflection, so renaming that field breaks this helper.
        Camera camera = ReflectionHelpers.getField(mController.get(), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** A preview frame (YUV, luminance first) of the camera's size, holding text as a QR code if not null. */
    static byte[] frame(Camera camera, String text) throws Exception
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Y plane of width*height bytes plus half as much again for colour; a 640x480 preview
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-0xFF luminance is plain white, so a frame built with null text has nothing to find.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        if (text != null)
        {
            // The code is drawn as a square with side size.height in the top-left corner; it stays
            // inside each row only while the width is at least the height.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++)
            {
                for (int x = 0; x < size.height; x++)
                {
                    // Rows use a stride of size.width: at width 640, module (x=3, y=2) lands at
                    // index 2*640+3 = 1283. A set module becomes black (0).
                    frame[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
                }
            }
        }
        return frame;
    }

    @Test
    public void frameWithCodeIsHandedOnToResultScreen() throws Exception
    {
        Camera camera = startScanning();
        // The shadow delivers the frame synchronously, so the results can be asserted right after
        // this call.
        shadowOf(camera).invokePreviewCallback(frame(camera, "scanned text"));

        CaptureActivity activity = mController.get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("scanned text", started.getStringExtra("contents_text"));
        assertEquals("QR_CODE", started.getStringExtra("format_text"));
        assertEquals("TEXT", started.getStringExtra("type_text"));
        assertNotNull(started.getStringExtra("time_text"));
        assertNotNull(started.getParcelableExtra("barcode"));
        assertEquals("TEXT", DataManager.getInstance().getHandler().getType().toString());
        // Item 0 is the newest entry, so the scan just made must already be stored.
        assertEquals("scanned text",
            new com.google.zxing.client.android.history.HistoryManager(activity).buildHistoryItem(0).getDisplayAndDetails());
        assertTrue(activity.isFinishing());

        // Pausing must release the camera; a camera still held after pause would block other apps
        // from using it.
        mController.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void frameWithoutCodeStartsNothingAndAsksForTheNext() throws Exception
    {
        Camera camera = startScanning();
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // A blank frame must not start any screen.
        assertNull(shadowOf(mController.get()).getNextStartedActivity());

        // A code found in the next frame proves the callback was armed again after the blank
        // frame.
        shadowOf(camera).invokePreviewCallback(frame(camera, "second frame"));
        assertEquals("second frame", shadowOf(mController.get()).getNextStartedActivity().getStringExtra("contents_text"));
    }
}
