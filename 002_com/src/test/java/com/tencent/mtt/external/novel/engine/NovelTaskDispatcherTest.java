package com.tencent.mtt.external.novel.engine;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import MTT.OptContentRsp;

import com.tencent.mtt.base.wup.WUPRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class NovelTaskDispatcherTest {
    private static Stack<Integer> chapters(int count) {
        Stack<Integer> stack = new Stack<Integer>();
        for (int i = count; i >= 1; i--) {
            stack.push(i);
        }
        return stack;
    }

    /** The reply to a content batch, as onWUPTaskSuccess posts it. */
    private static void reply(NovelTaskDispatcher dispatcher, WUPRequest request) {
        Message msg = Message.obtain(dispatcher.handler, 62, 1, 0,
                new Object[]{new OptContentRsp(), request.getBindObject()});
        dispatcher.handler.handleMessage(msg);
    }

    @Test
    public void contentChainsGoOnBatchByBatchUntilPausedOrCancelled() {
        NovelTaskDispatcher dispatcher = new NovelTaskDispatcher();
        Stack<Integer> pending = chapters(25);
        WUPRequest first = dispatcher.buildGetContentRequest("b1", 0, false, 1, pending, 0, "", 101, 0, "");
        assertEquals(15, pending.size());
        reply(dispatcher, first);
        assertEquals(5, pending.size());

        // Paused: the reply in flight sends no further batch, and the chapters left stay listed.
        dispatcher.pauseAll();
        reply(dispatcher, first);
        assertEquals(5, pending.size());

        // Cancelled: the chapters a running chain had still to fetch are dropped.
        Stack<Integer> other = chapters(25);
        WUPRequest next = dispatcher.buildGetContentRequest("b2", 0, false, 1, other, 0, "", 101, 0, "");
        dispatcher.cancelAll();
        assertEquals(0, other.size());
        reply(dispatcher, next);
        assertEquals(0, other.size());
    }
}
