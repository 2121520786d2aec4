/*
 * Binds one button to a position in the handler's action list, so a click runs handleButtonPress
 * with that index. The index must be the same position that was used to get the button's label.
 */
package com.google.zxing.client.android.result;

import android.view.View;

/**
 * Runs the handler's action for one button.
 */
public final class ResultButtonListener implements View.OnClickListener
{
    private final ResultHandler mResultHandler;
    private final int           mIndex;

    public ResultButtonListener(ResultHandler resultHandler, int index)
    {
        mResultHandler = resultHandler;
        mIndex = index;
    }

    @Override
    public void onClick(View view)
    {
        mResultHandler.handleButtonPress(mIndex);
    }
}
