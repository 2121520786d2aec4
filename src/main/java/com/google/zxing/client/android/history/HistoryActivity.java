/*
 * Reads every stored scan once in onCreate through HistoryManager, newest first. Each scan shows
 * as a row with its display text, then its format and timestamp. Row views are reused by the
 * adapter. A tap rebuilds the ResultHandler from the stored Result and puts it in DataManager. It
 * then starts ResultActivity with the row position, which follows the same newest-first numbering
 * as buildHistoryItem.
 */
package com.google.zxing.client.android.history;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syderix.home.nga.R;
import com.google.zxing.Result;
import com.google.zxing.client.android.DataManager;
import com.google.zxing.client.android.ResultActivity;
import com.google.zxing.client.android.result.ResultHandlerFactory;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the saved scans, newest first. A tap shows that scan on the result screen.
 */
public class HistoryActivity extends ListActivity
{
    /**
     * Also the adapter's backing list, so onListItemClick can map a row position back to its
     * stored result.
     */
    private List<HistoryItem> mItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);

        mItems = new HistoryManager(this).buildHistoryItems();
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        setListAdapter(new ArrayAdapter<HistoryItem>(this, R.layout.history_list_item, mItems)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused as it is; both of its texts are overwritten below, so
                // nothing from the earlier item stays on screen.
                View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                HistoryItem item = getItem(position);
                Result result = item.getResult();
                ((TextView) view.findViewById(R.id.history_title)).setText(item.getDisplayAndDetails());
                ((TextView) view.findViewById(R.id.history_detail)).setText(result.getBarcodeFormat() + "  "
                    + formatter.format(new Date(result.getTimestamp())));
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Only the Result is stored in history, so the handler is rebuilt by parsing its text
        // again.
        DataManager.getInstance().setHandler(ResultHandlerFactory.makeResultHandler(this, mItems.get(position).getResult()));
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("ITEM_NUMBER", position);
        startActivity(intent);
    }
}
