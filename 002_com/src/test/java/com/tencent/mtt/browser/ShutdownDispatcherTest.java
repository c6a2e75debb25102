package com.tencent.mtt.browser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ShutdownDispatcherTest {

    /** On exit every registered module shuts down once, in the order it was added; a null one is dropped. */
    @Test
    public void runShutsEveryHookDownInOrder() {
        final List<String> calls = new ArrayList<String>();
        ShutdownDispatcher dispatcher = new ShutdownDispatcher();
        dispatcher.addShutdownHook(new ShutdownHandler() {
            @Override
            public void shutdown() {
                calls.add("tabs");
            }
        });
        dispatcher.addShutdownHook(null);
        dispatcher.addShutdownHook(new ShutdownHandler() {
            @Override
            public void shutdown() {
                calls.add("downloads");
            }
        });

        dispatcher.run();

        assertEquals("[tabs, downloads]", calls.toString());
    }
}
