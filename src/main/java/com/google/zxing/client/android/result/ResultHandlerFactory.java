/*
 * The one way to make a handler: it parses the raw Result into a typed ParsedResult and passes the
 * raw text along for the web-search fallback. The private constructor leaves only this static
 * method.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Parses a raw result and makes the handler for its type.
 */
public final class ResultHandlerFactory
{
    private ResultHandlerFactory()
    {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult)
    {
        return new ResultHandler(activity, ResultParser.parseResult(rawResult), rawResult.getText());
    }
}
