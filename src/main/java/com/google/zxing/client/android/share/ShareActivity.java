/*
 * Encodes the text the user typed into a QR code and shows it. Nothing happens while the user
 * types; the keyboard's Done key calls showQrCode. showQrCode sizes a square code to the screen,
 * turns the writer's bit matrix into black and white pixels and sets them as the image.
 */
package com.google.zxing.client.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderix.home.nga.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the text that the user types as a QR code.
 */
public class ShareActivity extends Activity
{
    private ImageView mImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        mImageView = (ImageView) findViewById(R.id.image_view);
        ((TextView) findViewById(R.id.share_text_view)).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Other editor actions return false, so the keyboard's default handling still
                // runs; Done is consumed even for empty text, which draws nothing.
                if (actionId != EditorInfo.IME_ACTION_DONE)
                {
                    return false;
                }
                String text = view.getText().toString();
                if (text.length() > 0)
                {
                    showQrCode(text);
                }
                return true;
            }
        });
    }

    private void showQrCode(String text)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Seven eighths of the shorter screen side: on a 1080 by 1920 screen the code is 945
        // pixels square.
        int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
        try
        {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++)
            {
                for (int x = 0; x < size; x++)
                {
                    // Filled row by row: pixel (x, y) sits at y * size + x, with set bits black
                    // and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            mImageView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        }
        catch (WriterException e)
        {
            // On an encoding failure the image view keeps whatever it showed before.
            Log.w("ShareActivity", "Cannot encode the text", e);
        }
    }
}
