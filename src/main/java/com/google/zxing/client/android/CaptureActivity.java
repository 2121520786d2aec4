/*
 * Runs the live scan. The camera opens only once the preview surface exists, either at once in
 * onResume or later in surfaceCreated, and it is released in onPause. Frames arrive one at a time
 * through a one-shot preview callback. onPreviewFrame decodes each frame as YUV luminance and
 * re-arms the callback on a miss, so two decodes never overlap. On a hit, handleDecode builds the
 * result handler, records the scan in history, stores the handler in DataManager and starts
 * ResultActivity; the image-file route in MenuFragment uses the same method.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syderix.home.nga.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scan screen: shows the camera preview and decodes its frames one at a time until one holds
 * a code, then hands the result on to ResultActivity.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private static final String TAG         = "CaptureActivity";

    /**
     * Non-null from a successful open until onPause, which uses it to decide whether there is a
     * camera to stop and release.
     */
    private Camera              mCamera     = null;
    /**
     * Whether the preview surface exists: surfaceCreated sets it and surfaceDestroyed clears it.
     * onResume reads it to choose between opening the camera now and waiting for the callback.
     */
    private boolean             mHasSurface = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (mHasSurface)
        {
            openCamera(holder);
        }
        else
        {
            // The camera opens in surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause()
    {
        if (mCamera != null)
        {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // The callback was added only when no surface existed in onResume, so it is removed under
        // the same condition before pausing.
        if (!mHasSurface)
        {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder)
    {
        try
        {
            // Any failure in these steps is logged and leaves the screen without a preview; if
            // open succeeds but a later step throws, mCamera stays set, so onPause still releases
            // it.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            // One-shot: exactly one frame is delivered, and onPreviewFrame decides whether to ask
            // for another.
            mCamera.setOneShotPreviewCallback(this);
        }
        catch (Exception e)
        {
            Log.w(TAG, "Cannot open the camera", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Stops a second surfaceCreated from opening the camera again while the surface is already
        // known.
        if (!mHasSurface)
        {
            mHasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview frame is used as luminance: crop at 0,0 with the full width and
        // height, not mirrored.
        PlanarYUVLuminanceSource source =
            new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        Result rawResult;
        try
        {
            rawResult = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (ReaderException e)
        {
            // No code in this frame: ask for the next one.
            camera.setOneShotPreviewCallback(this);
            return;
        }
        // The thumbnail of the decoded frame goes to ResultActivity as the barcode extra.
        Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
            source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        handleDecode(this, rawResult, barcode, null);
        // The scan screen ends after handing on, so backing out of the result screen does not
        // return to it.
        finish();
    }

    /**
     * The hand-on of every scan: makes the result's handler, adds the scan to history, stores the
     * handler in DataManager and starts ResultActivity. A camera scan gives a bitmap of the frame,
     * an image-file scan the file's path.
     */
    public static void handleDecode(Activity activity, Result rawResult, Bitmap barcode, String path)
    {
        // Every scan, from the camera or a file, takes these steps in this order: the history
        // insert needs the handler's display text, and DataManager holds the handler before
        // ResultActivity starts.
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, rawResult);
        new HistoryManager(activity).addHistoryItem(rawResult, resultHandler);
        DataManager.getInstance().setHandler(resultHandler);

        Intent intent = ResultActivity.makeResultIntent(rawResult, resultHandler);
        intent.setClass(activity, ResultActivity.class);
        intent.putExtra("contents_text", resultHandler.getDisplayContents());
        // Only one of the two extras is set: barcode for a camera scan, or data with the file path
        // for a file scan.
        if (barcode != null)
        {
            intent.putExtra("barcode", barcode);
        }
        else
        {
            intent.putExtra("data", path);
        }
        activity.startActivity(intent);
    }
}
