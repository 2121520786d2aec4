/*
 * Checks how the result screen shows a decoded scan: its text fields, icons, which button row is
 * visible, and the intents its buttons and share control start. showScan takes the same path as a
 * camera scan. A plain activity calls the static CaptureActivity.handleDecode, the shadow catches
 * the intent that call starts, and ResultActivity is built from that intent. How many actions a
 * result has decides the row: one action uses the two-slot row with its second slot gone, four
 * actions use the four-slot row.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
    /** Hands the result on as a camera scan does and opens the result screen that it starts. */
    private static ResultActivity showScan(Result result)
    {
        // Because handleDecode is static, any activity can act as the caller; its shadow records
        // the started intent instead of launching it.
        Activity scanner = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureActivity.handleDecode(scanner, result, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        // getNextStartedActivity removes the intent it returns, so each scan's hand-off is read
        // exactly once.
        return Robolectric.buildActivity(ResultActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScanAndOneButton()
    {
        Result result = new Result("http://example.com/", null, null, BarcodeFormat.QR_CODE);
        // Both error correction and orientation are given, yet the expected message shows only
        // "Metadata: M", so orientation must be left out of the message.
        result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, "M");
        result.putMetadata(ResultMetadataType.ORIENTATION, 90);
        ResultActivity activity = showScan(result);

        // Formatted the same way as on screen, short date and short time of the result's own
        // timestamp, so the check holds under any default locale.
        String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(result.getTimestamp()));
        assertEquals("http://example.com/", text(activity, R.id.result_code));
        assertEquals("Format: QR_CODE\nType: URI\nTime: " + time + "\nMetadata: M\n", text(activity, R.id.result_message));
        assertEquals("URI", text(activity, R.id.style_text));
        assertEquals(time, text(activity, R.id.time));
        assertNotNull(((ImageView) activity.findViewById(R.id.style_icon)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.result_img)).getDrawable());

        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button_2_layout);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_4_layout).getVisibility());
        assertEquals("Open browser", ((TextView) buttons.getChildAt(0)).getText().toString());
        // A single-action result still uses the two-slot row, but its unused second button is
        // hidden.
        assertEquals(View.GONE, buttons.getChildAt(1).getVisibility());
    }

    @Test
    public void fourButtonsEachStartTheirAction()
    {
        // A MECARD with name, phone, email and address yields four actions, so the four-slot row
        // must replace the two-slot one.
        ResultActivity activity = showScan(new Result("MECARD:N:Doe,John;TEL:5551234;EMAIL:j@example.com;ADR:1 Main St;;",
            null, null, BarcodeFormat.QR_CODE));
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.button_4_layout);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_2_layout).getVisibility());

        // Each row gives the label, action and data URI. The address appears in the map query with
        // its spaces encoded as %20.
        String[][] expected = { { "Add contact", Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI.toString() },
            { "Show map", Intent.ACTION_VIEW, "geo:0,0?q=1%20Main%20St" }, { "Dial number", Intent.ACTION_DIAL, "tel:5551234" },
            { "Send email", Intent.ACTION_SENDTO, "mailto:j@example.com" } };
        for (int i = 0; i < 4; i++)
        {
            TextView button = (TextView) buttons.getChildAt(i);
            assertEquals(expected[i][0], button.getText().toString());
            button.performClick();
            // Each click starts exactly one intent, which is popped at once, so every check sees
            // only its own button's intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][1], intent.getAction());
            assertEquals(expected[i][2], intent.getDataString());
            // Only the contact insert carries extras; the name field "Doe,John" must come out as
            // "John Doe".
            if (i == 0)
            {
                assertEquals("John Doe", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
                assertEquals("5551234", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
                assertEquals("j@example.com", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
            }
        }
    }

    @Test
    public void shareButtonSendsTheTextThroughTheChooser()
    {
        ResultActivity activity = showScan(new Result("some text", null, null, BarcodeFormat.CODE_128));
        // For CODE_128 text the share control must wrap a send intent in a chooser rather than
        // send directly.
        activity.findViewById(R.id.share_btn_img).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("some text", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
