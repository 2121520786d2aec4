/*
 * Checks that ResultHandlerFactory sorts each kind of content into its parsed type, that the
 * handler offers the expected buttons, and what clicking the first button does. The table test
 * runs each row through ResultButtonListener with index 0 and reads the intent caught by the
 * activity's shadow. The Wi-Fi test instead inspects the shadow WifiManager, because joining a
 * network must start no activity at all.
 */
package com.google.zxing.client.android.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syderix.home.nga.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerTest
{
    @Test
    public void eachParsedTypeGetsItsButtonsAndFirstAction()
    {
        // contents, format, type, buttons, then the first button's action, data, and one extra with its value
        Object[][] rows = {
            { "http://example.com/", BarcodeFormat.QR_CODE, "URI", new int[] { R.string.button_open_browser },
                Intent.ACTION_VIEW, "http://example.com/", null, null },
            { "mailto:a@example.com?subject=Hi&body=Yo", BarcodeFormat.QR_CODE, "EMAIL_ADDRESS",
                new int[] { R.string.button_email }, Intent.ACTION_SENDTO, "mailto:a@example.com", Intent.EXTRA_SUBJECT, "Hi" },
            { "tel:+15551234", BarcodeFormat.QR_CODE, "TEL", new int[] { R.string.button_dial }, Intent.ACTION_DIAL,
                "tel:+15551234", null, null },
            { "smsto:+15551234:hello", BarcodeFormat.QR_CODE, "SMS", new int[] { R.string.button_sms }, Intent.ACTION_SENDTO,
                "smsto:+15551234", "sms_body", "hello" },
            { "geo:40.7,-74.0", BarcodeFormat.QR_CODE, "GEO", new int[] { R.string.button_show_map }, Intent.ACTION_VIEW,
                "geo:40.7,-74.0", null, null },
            { "MECARD:N:Doe,John;;", BarcodeFormat.QR_CODE, "ADDRESSBOOK", new int[] { R.string.button_add_contact },
                Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI.toString(), ContactsContract.Intents.Insert.NAME,
                "John Doe" },
            { "BEGIN:VEVENT\r\nSUMMARY:Meeting\r\nDTSTART:20261216T100000Z\r\nDTEND:20261216T110000Z\r\nLOCATION:Room 1\r\nEND:VEVENT",
                BarcodeFormat.QR_CODE, "CALENDAR", new int[] { R.string.button_add_calendar }, Intent.ACTION_INSERT,
                CalendarContract.Events.CONTENT_URI.toString(), CalendarContract.Events.EVENT_LOCATION, "Room 1" },
            { "just some text", BarcodeFormat.QR_CODE, "TEXT", new int[] { R.string.button_web_search },
                Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY, "just some text" },
            { "036000291452", BarcodeFormat.UPC_A, "PRODUCT", new int[] { R.string.button_web_search },
                Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY, "036000291452" },
            { "9780306406157", BarcodeFormat.EAN_13, "ISBN", new int[] { R.string.button_web_search },
                Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY, "9780306406157" },
            { "1M8GDM9AXKP042788", BarcodeFormat.CODE_39, "VIN", new int[] { R.string.button_web_search },
                Intent.ACTION_WEB_SEARCH, null, SearchManager.QUERY, "1M8GDM9AXKP042788" } };
        // One activity serves every row; each row pops its intent at once, so rows cannot see each
        // other's intents.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] row : rows)
        {
            // The format counts as much as the text: the table expects 12 digits as UPC_A to give
            // PRODUCT, a 978-prefixed EAN_13 to give ISBN and a 17-character CODE_39 to give VIN.
            // Mail subject and SMS body must leave the data URI and travel as extras.
            ResultHandler handler =
                ResultHandlerFactory.makeResultHandler(activity, new Result((String) row[0], null, null, (BarcodeFormat) row[1]));
            assertEquals(row[2], handler.getType().toString());
            // Button labels are string resource ids, gathered in order so they compare as a whole
            // list.
            int[] buttons = new int[handler.getButtonCount()];
            for (int i = 0; i < buttons.length; i++)
            {
                buttons[i] = handler.getButtonText(i);
            }
            // Arrays.toString makes a mismatch print both id lists, and the row's type is the
            // failure message.
            assertEquals((String) row[2], Arrays.toString((int[]) row[3]), Arrays.toString(buttons));

            // The listener is called directly with a null view; index 0 selects the first button's
            // action.
            new ResultButtonListener(handler, 0).onClick(null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(row[4], intent.getAction());
            // A null expected value means no data URI, as for the web searches.
            assertEquals(row[5], intent.getDataString());
            // A null extra name skips the extra check for rows whose action carries none worth
            // testing.
            if (row[6] != null)
            {
                assertEquals(row[7], intent.getStringExtra((String) row[6]));
            }
        }
    }

    @Test
    public void wifiButtonJoinsTheNetworkWithItsSecurity()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One code each for WPA, WEP and an open network.
        String[] codes = { "WIFI:T:WPA;S:home;P:secret;;", "WIFI:T:WEP;S:old;P:wepkey;;", "WIFI:T:nopass;S:cafe;;" };
        for (String code : codes)
        {
            ResultHandler handler = ResultHandlerFactory.makeResultHandler(activity, new Result(code, null, null, BarcodeFormat.QR_CODE));
            assertEquals(R.string.button_wifi, handler.getButtonText(0));
            new ResultButtonListener(handler, 0).onClick(null);
        }
        // Joining a network must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Three configurations prove each code added its own network and none replaced another.
        assertEquals(3, wifiManager.getConfiguredNetworks().size());
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks())
        {
            // SSIDs and keys are stored wrapped in double quotes, as WifiConfiguration expects for
            // plain text values.
            if (config.SSID.equals("\"home\""))
            {
                assertEquals("\"secret\"", config.preSharedKey);
                assertEquals(true, config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
            }
            else if (config.SSID.equals("\"old\""))
            {
                // The WEP key must go into the first key slot.
                assertEquals("\"wepkey\"", config.wepKeys[0]);
            }
            else
            {
                assertEquals("\"cafe\"", config.SSID);
                assertEquals(true, config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            }
        }
        // Joining a network must also switch Wi-Fi on.
        assertEquals(true, wifiManager.isWifiEnabled());
    }
}
