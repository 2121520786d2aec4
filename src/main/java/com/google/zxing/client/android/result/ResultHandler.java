/*
 * Turns one parsed scan result into a list of actions and runs them. The constructor chooses the
 * buttons once, from the result's type, and stores each as the string resource id of its label.
 * getButtonText hands those ids to the screen, and handleButtonPress switches on the same ids to
 * build the matching intent, so the label list and the action switch must stay in step. Contact
 * results get extra buttons only for the fields they have. Wi-Fi is the one action that changes
 * the device's network setup instead of starting another app.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.syderix.home.nga.R;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions offered for one parsed result: a button each, named by its string resource.
 */
public final class ResultHandler
{
    private final Activity      mActivity;
    private final ParsedResult  mResult;
    private final String        mRawText;
    /**
     * The list order is the order in which buttons are shown; the index given to getButtonText and
     * handleButtonPress is a position in this list.
     */
    private final List<Integer> mButtons = new ArrayList<Integer>();

    ResultHandler(Activity activity, ParsedResult result, String rawText)
    {
        mActivity = activity;
        mResult = result;
        mRawText = rawText;
        // Each type gets one button; types without a case of their own, such as plain text, get a
        // web search of the raw text.
        switch (result.getType())
        {
            case URI:
                mButtons.add(R.string.button_open_browser);
                break;
            case EMAIL_ADDRESS:
                mButtons.add(R.string.button_email);
                break;
            case TEL:
                mButtons.add(R.string.button_dial);
                break;
            case SMS:
                mButtons.add(R.string.button_sms);
                break;
            case GEO:
                mButtons.add(R.string.button_show_map);
                break;
            case ADDRESSBOOK:
            {
                // A contact with all three fields gets four buttons, in the order add, map, dial,
                // email; a contact with only phone numbers gets add and dial.
                AddressBookParsedResult contact = (AddressBookParsedResult) result;
                mButtons.add(R.string.button_add_contact);
                // The other actions need the field they use.
                if (contact.getAddresses() != null)
                {
                    mButtons.add(R.string.button_show_map);
                }
                if (contact.getPhoneNumbers() != null)
                {
                    mButtons.add(R.string.button_dial);
                }
                if (contact.getEmails() != null)
                {
                    mButtons.add(R.string.button_email);
                }
                break;
            }
            case CALENDAR:
                mButtons.add(R.string.button_add_calendar);
                break;
            case WIFI:
                mButtons.add(R.string.button_wifi);
                break;
            default:
                mButtons.add(R.string.button_web_search);
                break;
        }
    }

    public ParsedResultType getType()
    {
        return mResult.getType();
    }

    public String getDisplayContents()
    {
        // Carriage returns are dropped, so a CR LF pair becomes a single LF and line breaks are
        // not doubled.
        return mResult.getDisplayResult().replace("\r", "");
    }

    public int getButtonCount()
    {
        return mButtons.size();
    }

    public int getButtonText(int index)
    {
        // Returns a string resource id, not text; the caller resolves it to the label.
        return mButtons.get(index);
    }

    public void handleButtonPress(int index)
    {
        // Null for every other type; the shared email, dial and map cases use it to choose between
        // a contact's first field and the type's own result.
        AddressBookParsedResult contact =
            mResult instanceof AddressBookParsedResult ? (AddressBookParsedResult) mResult : null;
        Intent intent;
        // Switching on the label id rather than on the type lets one action, such as dial, serve
        // both TEL and contact results.
        switch (mButtons.get(index))
        {
            case R.string.button_open_browser:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) mResult).getURI()));
                break;
            case R.string.button_email:
                if (contact != null)
                {
                    // A contact is mailed at its first address only. An email result uses its
                    // first recipient and adds the subject and body as extras.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.getEmails()[0]));
                }
                else
                {
                    EmailAddressParsedResult email = (EmailAddressParsedResult) mResult;
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + first(email.getTos())));
                    intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
                }
                break;
            case R.string.button_dial:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + (contact != null ? contact.getPhoneNumbers()[0] : ((TelParsedResult) mResult).getNumber())));
                break;
            case R.string.button_sms:
            {
                SMSParsedResult sms = (SMSParsedResult) mResult;
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0]));
                // The message text goes in the sms_body extra; only the first number is addressed.
                intent.putExtra("sms_body", sms.getBody());
                break;
            }
            case R.string.button_show_map:
                // A contact's address becomes a geo query at 0,0 with the address URL-encoded, so
                // 1 Main St becomes q=1%20Main%20St; a GEO result uses its own geo: URI.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contact != null
                    ? "geo:0,0?q=" + Uri.encode(contact.getAddresses()[0]) : ((GeoParsedResult) mResult).getGeoURI()));
                break;
            case R.string.button_add_contact:
                intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // first gives the list's first entry, or null when the list is absent, so a
                // contact without emails still opens the insert screen with its name and phone.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()));
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()));
                break;
            case R.string.button_add_calendar:
            {
                CalendarParsedResult event = (CalendarParsedResult) mResult;
                intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
                // Begin and end times go in the calendar insert extras; title and location fill
                // the event's own fields.
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
                break;
            }
            case R.string.button_wifi:
                // Returns early: joining a network starts no activity, so the shared startActivity
                // call below is skipped.
                joinNetwork((WifiParsedResult) mResult);
                return;
            default:
                intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, mRawText);
                break;
        }
        // Every other case ends here; the intent is started from the activity the handler was made
        // with.
        mActivity.startActivity(intent);
    }

    private void joinNetwork(WifiParsedResult wifi)
    {
        WifiConfiguration config = new WifiConfiguration();
        // Wi-Fi configurations need the SSID and the passphrase wrapped in double quotes, so a
        // network MyNet is stored as "MyNet".
        config.SSID = '"' + wifi.getSsid() + '"';
        config.hiddenSSID = wifi.isHidden();
        String password = '"' + wifi.getPassword() + '"';
        // The encryption chooses the key management. WEP puts the quoted password in key slot 0
        // and keeps KeyMgmt NONE. WPA stores it as the pre-shared key with WPA_PSK. Any other
        // value, null included, is treated as an open network.
        if ("WEP".equals(wifi.getNetworkEncryption()))
        {
            config.wepKeys[0] = password;
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        else if ("WPA".equals(wifi.getNetworkEncryption()))
        {
            config.preSharedKey = password;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        else
        {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first. The config is then added, and the network id it returns is
        // enabled with disableOthers set, so the device joins this network alone.
        wifiManager.setWifiEnabled(true);
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true);
    }

    private static String first(String[] values)
    {
        // Returns null when the list itself is null, and otherwise its first element.
        return values == null ? null : values[0];
    }
}
