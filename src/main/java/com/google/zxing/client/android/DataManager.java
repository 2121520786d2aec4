/*
 * One process-wide holder for the ResultHandler of the scan being shown.
 * CaptureActivity.handleDecode and HistoryActivity set it before they start ResultActivity, and
 * each set replaces the one before.
 */
package com.google.zxing.client.android;

import com.google.zxing.client.android.result.ResultHandler;

/**
 * Holds the ResultHandler of the result being shown, for the screens that show it.
 */
public final class DataManager
{
    private static final DataManager INSTANCE = new DataManager();

    private ResultHandler            mHandler = null;

    private DataManager()
    {
    }

    public static DataManager getInstance()
    {
        return INSTANCE;
    }

    public ResultHandler getHandler()
    {
        return mHandler;
    }

    public void setHandler(ResultHandler handler)
    {
        mHandler = handler;
    }
}
