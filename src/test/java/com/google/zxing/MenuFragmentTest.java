/*
 * Robolectric tests for the drawer menu in both of its hosts and for the image-scan route end to
 * end. The drawer test opens the drawer, taps each item and checks that the drawer closed and the
 * right screen started. The image tests write a real PNG to the cache directory and drive the Scan
 * image item through a faked picker answer. They then check either the intent handed to
 * ResultActivity or the error toast. settle lets drawer animations finish before drawer state is
 * checked.
 */
package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.AboutActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ResultActivity;
import com.google.zxing.client.android.history.HistoryActivity;
import com.google.zxing.client.android.share.ShareActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest
{
    private static void settle(DrawerLayout drawer)
    {
        // Drawer slides run on the main looper: advancing it a second, pushing one scroll step and
        // idling again lets the slide finish before isDrawerOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheManifestVersion()
    {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
    }

    @Test
    public void drawerItemClosesTheDrawerThroughItsHostAndOpensItsScreen()
    {
        Intent scan = new Intent().putExtra("contents_text", "x");
        FragmentActivity[] hosts = { Robolectric.buildActivity(AboutActivity.class).setup().get(),
            Robolectric.buildActivity(ResultActivity.class, scan).setup().get() };
        // items and screens run in parallel, so the item at index i must start the screen at index
        // i. Scan image is left out because it starts a picker, not one of the app's screens.
        int[] items = { R.id.scan_layout, R.id.share_layout, R.id.history_layout, R.id.about_layout };
        Class<?>[] screens = { CaptureActivity.class, ShareActivity.class, HistoryActivity.class, AboutActivity.class };
        for (FragmentActivity host : hosts)
        {
            DrawerLayout drawer = (DrawerLayout) host.findViewById(R.id.main_activity_drawer_root);
            for (int i = 0; i < items.length; i++)
            {
                // The drawer is reopened with the host's menu button before every item, since each
                // tap closes it.
                host.findViewById(R.id.menu_btn).performClick();
                settle(drawer);
                assertTrue(drawer.isDrawerOpen(Gravity.START));

                host.findViewById(items[i]).performClick();
                settle(drawer);
                assertFalse(drawer.isDrawerOpen(Gravity.START));
                // getNextStartedActivity takes the intent off the queue, so each pass sees only
                // the intent started by its own tap.
                assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    /**
     * Picks the image as the drawer's Scan image item does, on the About screen, as a file: Uri or
     * as a content: Uri whose _data column holds the path; returns the screen.
     */
    private static AboutActivity pickImage(BufferedImage image, boolean viaContent) throws Exception
    {
        // The image is written to a real file in the cache directory, so both Uri forms lead to a
        // file that BitmapFactory can decode.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final File file = new File(about.getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        Uri uri = Uri.fromFile(file);
        if (viaContent)
        {
            // Content route: the resolver shadow returns a cursor whose first row yields the file
            // path, the value the fragment reads from the MediaStore DATA column.
            uri = Uri.parse("content://picker.test/images/7");
            shadowOf(about.getContentResolver()).setCursor(uri, new BaseCursor()
            {
                @Override
                public boolean moveToFirst()
                {
                    return true;
                }

                @Override
                public String getString(int column)
                {
                    return file.getPath();
                }

                @Override
                public void close()
                {
                }
            });
        }
        // The tap starts the picker; its intent is checked, then answered with RESULT_OK and the
        // Uri, which runs the fragment's onActivityResult.
        about.findViewById(R.id.scanimg_layout).performClick();
        Intent pick = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return about;
    }

    @Test
    public void pickedImageWithCodeIsHandedOn() throws Exception
    {
        // A 200 by 200 QR code is drawn as black and white RGB pixels, so the fragment's decoder
        // can read it back.
        BitMatrix matrix = new QRCodeWriter().encode("from a file", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++)
        {
            for (int x = 0; x < 200; x++)
            {
                // 0 is black for set modules and 0xFFFFFF is white for the rest.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        Intent started = null;
        for (boolean viaContent : new boolean[] { false, true })
        {
            AboutActivity about = pickImage(image, viaContent);
            started = shadowOf(about).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("from a file", started.getStringExtra("contents_text"));
            // Both routes must end with the same file path in the data extra and no barcode extra,
            // since file scans carry no frame bitmap.
            assertEquals(new File(about.getCacheDir(), "picked.png").getPath(), started.getStringExtra("data"));
            assertFalse(started.hasExtra("barcode"));
        }

        // The intent kept from the last pass, the content route, is used to build the result
        // screen.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
        // The file shows, decoded smaller (inSampleSize).
        Bitmap shown = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.result_img)).getDrawable()).getBitmap();
        assertTrue(shown.getWidth() < 200);
    }

    @Test
    public void pickedImageWithoutCodeSaysSoAndOpensNothing() throws Exception
    {
        // A new BufferedImage is all black and holds no code, so decoding throws ReaderException.
        AboutActivity about = pickImage(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), false);
        assertEquals(about.getString(R.string.scan_img_error), ShadowToast.getTextOfLatestToast());
        // No screen starts after a failed decode; pickImage has already taken the picker intent
        // off the queue.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
