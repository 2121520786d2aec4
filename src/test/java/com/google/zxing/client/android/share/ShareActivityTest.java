/*
 * Tests that text typed into the share screen is turned into a QR code image once the editor's
 * done action fires. The check decodes the shown bitmap back with QRCodeReader. Empty text must
 * leave the image view empty.
 */
package com.google.zxing.client.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest
{
    /**
     * JUnit makes a new instance for every test, so each test gets a freshly built activity.
     */
    private final ShareActivity mActivity = Robolectric.buildActivity(ShareActivity.class).setup().get();

    private ImageView type(String text)
    {
        TextView input = (TextView) mActivity.findViewById(R.id.share_text_view);
        input.setText(text);
        // The done action starts the encoding; setting the text alone is not what the tests
        // exercise.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return (ImageView) mActivity.findViewById(R.id.image_view);
    }

    @Test
    public void typedTextIsShownAsQrCode() throws Exception
    {
        Bitmap bitmap = ((BitmapDrawable) type("share me").getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are read row-major as ARGB ints, which RGBLuminanceSource turns into luminance
        // for the binarizer, so a correct round trip proves the image holds the typed text.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        assertEquals("share me", new QRCodeReader().decode(
            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText());
    }

    @Test
    public void emptyTextDrawsNothing()
    {
        // With empty text no drawable may be set at all.
        assertNull(type("").getDrawable());
    }
}
