/*
 * Forwards pushes from the push service to BrowserEngine: single pushes to pushRawData, batches to
 * pushRawDataList and bundles to sendBundleMessageNow, counting delivered pushes in a plain int.
 */
package com.tencent.mtt.browser.push.tips;

import java.util.List;

import android.os.Bundle;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.service.PushMessageListener;

/** The app's listener at the push service: hands each delivered push to the engine's handler. */
public class ServiceCallback extends PushMessageListener.Stub
{
    private int delivered = 0;

    @Override
    public boolean deliverPush(RawPushData pushData)
    {
        // A null push, or a null or empty batch, returns false without reaching the engine or the
        // count; bundles are handed on but never counted.
        if (pushData == null)
            return false;
        delivered++;
        BrowserEngine.getInstance().pushRawData(pushData);
        return true;
    }

    @Override
    public boolean deliverBatch(int timestamp, List<RawPushData> list)
    {
        if (list == null || list.isEmpty())
            return false;
        // A batch adds its size, so three pushes raise the count by 3.
        delivered += list.size();
        BrowserEngine.getInstance().pushRawDataList(list);
        return true;
    }

    @Override
    public boolean deliverBundle(Bundle extras)
    {
        if (extras == null)
            return false;
        BrowserEngine.getInstance().sendBundleMessageNow(extras);
        return true;
    }

    /** Pushes delivered so far. */
    @Override
    public int getCount()
    {
        return delivered;
    }
}
