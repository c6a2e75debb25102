/*
 * Fills in ReaderEventHandler's abstract methods with no-ops and checks its dispatching: an event
 * sent before setCallback reaches nothing and is not kept for later, and after it both
 * dispatchEvent and dispatchSimpleEvent reach handleEvent, a simple event with both arguments
 * null.
 */
package com.tencent.mtt.external.reader.overlay;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class ReaderEventHandlerTest {
    /**
     * No-op bodies, since only the base class's dispatching is tested.
     */
    static class Handler extends ReaderEventHandler {
        public boolean isReady() { return true; }
        public void onSimpleEvent(int id) { }
        public void onEvent(int event, int type, Object obj) { }
        public void onTogglePrimary(boolean value, boolean disabled) { }
        public void onToggleSecondary(boolean value, boolean disabled) { }
        public void onFinish() { }
    }

    @Test
    public void eventsReachTheCallbackOnlyOnceOneIsSet() {
        final ArrayList<String> seen = new ArrayList<String>();
        Handler handler = new Handler();
        // No callback is set yet, so this call must neither throw nor show up in seen afterwards.
        handler.dispatchEvent(1, "dropped", null);
        handler.setCallback(new EventCallback() {
            @Override
            public void handleEvent(int cmd, Object arg0, Object arg1) {
                seen.add(cmd + ":" + arg0 + ":" + arg1);
            }
        });
        handler.dispatchEvent(2, "a", "b");
        handler.dispatchSimpleEvent(3);
        assertEquals("[2:a:b, 3:null:null]", seen.toString());
    }
}
