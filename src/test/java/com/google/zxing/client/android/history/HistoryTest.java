/*
 * Tests the scan history end to end. Scans are recorded through CaptureActivity.handleDecode from
 * a plain activity, HistoryActivity lists them newest first, picking one reopens it in
 * ResultActivity, and HistoryManager trims the list to MAX_ITEMS. Every test relies on starting
 * with an empty history, which Robolectric gives by resetting application storage between tests;
 * emptyHistorySaysSo depends on it directly.
 */
package com.google.zxing.client.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ResultActivity;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
    /**
     * JUnit builds a new instance per test, so each test gets its own caller activity.
     * trimHistoryKeepsTheNewest also uses it as the HistoryManager's context.
     */
    private final Activity mScanner = Robolectric.buildActivity(Activity.class).setup().get();

    private void scan(String text, BarcodeFormat format, long timestamp)
    {
        // Explicit timestamps fix the order of entries instead of leaving it to the clock.
        CaptureActivity.handleDecode(mScanner, new Result(text, null, null, format, timestamp),
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
    }

    @Test
    public void listsScansNewestFirstAndReopensOne()
    {
        scan("first scan", BarcodeFormat.CODE_128, 1000L);
        // The later timestamp must put this scan first. Its title must show the number without the
        // tel: scheme.
        scan("tel:+15551234", BarcodeFormat.QR_CODE, 2000L);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.getListView();
        // Without a layout pass the list has no child views; populateItems makes the adapter
        // create them so getChildAt works.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("+15551234", ((TextView) list.getChildAt(0).findViewById(R.id.history_title)).getText().toString());
        assertEquals("first scan", ((TextView) list.getChildAt(1).findViewById(R.id.history_title)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.history_detail)).getText().toString().startsWith("CODE_128"));

        // Position 1 is the older scan; the intent carries that position as ITEM_NUMBER for
        // ResultActivity to reload it.
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("ITEM_NUMBER", -1));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("first scan", ((TextView) result.findViewById(R.id.result_code)).getText().toString());
        // The reopened entry is parsed again and shown as plain text with its stored format.
        assertEquals("TEXT", ((TextView) result.findViewById(R.id.style_text)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.result_message)).getText().toString().startsWith(
            "Format: CODE_128\nType: TEXT\n"));
    }

    @Test
    public void emptyHistorySaysSo()
    {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View empty = history.getListView().getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(history.getString(R.string.history_empty), ((TextView) empty).getText().toString());
    }

    @Test
    public void trimHistoryKeepsTheNewest()
    {
        // Timestamps 0 to MAX_ITEMS+1 make scan i older than scan i+1.
        for (int i = 0; i < HistoryManager.MAX_ITEMS + 2; i++)
        {
            scan("scan " + i, BarcodeFormat.QR_CODE, i);
        }
        HistoryManager manager = new HistoryManager(mScanner);
        // Trimming must drop the two oldest entries. With MAX_ITEMS of 100, scans 0 and 1 go, and
        // index 0 holds scan 101 while index 99 holds scan 2.
        manager.trimHistory();
        assertEquals(HistoryManager.MAX_ITEMS, manager.buildHistoryItems().size());
        assertEquals("scan " + (HistoryManager.MAX_ITEMS + 1), manager.buildHistoryItem(0).getDisplayAndDetails());
        assertEquals("scan 2", manager.buildHistoryItem(HistoryManager.MAX_ITEMS - 1).getResult().getText());
    }
}
