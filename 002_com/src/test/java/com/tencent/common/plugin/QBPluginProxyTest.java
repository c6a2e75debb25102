/*
 * Binds QBPluginFactory to a local plugin service built with java.lang.reflect.Proxy, captures the
 * callback the factory gives that service, and fires plugin events on it. The test expects this
 * callback to be the same QBPluginProxy that onBindPluginSuccess receives. It then counts which of
 * the two registered listeners each event reaches.
 */
package com.tencent.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QBPluginProxyTest {
    /** A service that keeps the callback it is given and answers nothing else. */
    private static final IQBPluginCallback[] given = new IQBPluginCallback[1];

    /**
     * Any method returning boolean answers false and every other method answers null. Only
     * setPluignCallback does anything more: it stores its argument in given.
     */
    private static IQBPluginService service() {
        return (IQBPluginService) Proxy.newProxyInstance(IQBPluginService.class.getClassLoader(),
                new Class[]{IQBPluginService.class}, (p, m, args) -> {
                    if (m.getName().equals("setPluignCallback")) {
                        given[0] = (IQBPluginCallback) args[0];
                    }
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /**
     * Each listener call appends its name and method name, plus the first argument when there is
     * one, so the log shows both which listener ran and in what order.
     */
    private static IPluginDownInstallCallback recorder(final List<String> log, final String name) {
        return (IPluginDownInstallCallback) Proxy.newProxyInstance(IPluginDownInstallCallback.class.getClassLoader(),
                new Class[]{IPluginDownInstallCallback.class}, (p, m, args) -> {
                    // Object methods are answered here, by identity for equals and hashCode and by
                    // name for toString, so those calls never reach the log or change its count.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : name;
                    }
                    log.add(name + ":" + m.getName() + (args == null ? "" : ":" + args[0]));
                    return null;
                });
    }

    @Test
    public void eventsReachThePluginsListenersAndTheCatchAll() throws Exception {
        QBPluginFactory factory = QBPluginFactory.getInstance(RuntimeEnvironment.getApplication());
        final QBPluginProxy[] bound = new QBPluginProxy[1];
        factory.setLocalPluginServiceImpl(service());
        factory.bindPluginService(new QBPluginFactory.IBindPluginCallback() {
            @Override
            public void onBindPluginSuccess(QBPluginProxy proxy) {
                bound[0] = proxy;
            }

            @Override
            public void onBindPluignFailed() {
            }
        });
        // Binding is expected to finish synchronously with a local service, so bound[0] is already
        // set at this point.
        assertSame(given[0], bound[0]);
        List<String> log = new ArrayList<String>();
        bound[0].addPluginListener("p.a", recorder(log, "a"));
        bound[0].addPluginListener("", recorder(log, "all"));
        given[0].onPluginInstallSuccessed("p.a", 1);
        given[0].onPluginInstallFailed("p.b", 2);
        given[0].onGetPluginListSucc(null);
        // Five entries: p.a's success reaches a, then all; p.b's failure reaches only all; the
        // list callback reaches both, which places all's failure entry at index 2.
        assertEquals(5, log.size());
        assertEquals("a:onPluginInstallSuccessed:p.a", log.get(0));
        assertEquals("all:onPluginInstallFailed:p.b", log.get(2));
        assertEquals(0, bound[0].getAllPluginList().size());
        assertNull(bound[0].getPluginInfo("p.a"));
        // Resets the factory returned by getInstance so that later tests do not bind this fake
        // service.
        factory.setLocalPluginServiceImpl(null);
    }
}
