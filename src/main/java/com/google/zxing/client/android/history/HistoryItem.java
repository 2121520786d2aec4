/*
 * An immutable pair: a stored Result and the display text saved with it. Its constructor is
 * package-private, so only classes in this package can build one.
 */
package com.google.zxing.client.android.history;

import com.google.zxing.Result;

/**
 * One saved scan: its result and the display contents stored with it.
 */
public final class HistoryItem
{
    private final Result mResult;
    private final String mDisplay;

    HistoryItem(Result result, String display)
    {
        mResult = result;
        mDisplay = display;
    }

    public Result getResult()
    {
        return mResult;
    }

    public String getDisplayAndDetails()
    {
        return mDisplay;
    }
}
