/*
 * Each test works on a fresh wizard instance. CoreThing gives the reflection calls a constructor,
 * a static method, an instance method and a static boolean field to reach. Failed lookups are
 * expected to come back as null rather than throw.
 */
package com.tencent.smtt.export.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core's wizard: its classes are found by name on the app's class loader; Q-cookies are kept per host. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWizardBaseTest {
    /**
     * Public and static, so it can be built and its members reached by reflection from outside.
     * Its binary name, taken from getName, joins the outer and inner class names with a $.
     */
    public static class CoreThing {
        public static boolean debug;

        public static String version() {
            return "1.0";
        }

        public String echo(String s) {
            return s;
        }
    }

    /**
     * Holds the binary name of CoreThing, which every reflection call here passes as the class
     * name.
     */
    private final WebViewWizardBase wizard = new WebViewWizardBase();
    private final String name = CoreThing.class.getName();

    @Test
    public void coreClassesAreReachedByName() {
        // Relies on the implicit public no-argument constructor.
        Object thing = wizard.newInstance(true, name);
        assertEquals("1.0", wizard.invokeStaticMethod(true, name, "version", null));
        assertEquals("x", wizard.invokeMethod(true, thing, name, "echo", new Class<?>[]{String.class}, "x"));
        // The value written is read back through getStaticField as a boxed Boolean.
        wizard.setStaticBooleanField(name, "debug", true);
        assertEquals(Boolean.TRUE, wizard.getStaticField(true, name, "debug"));
    }

    @Test
    public void whatTheCoreLacksAnswersNull() {
        assertNull(wizard.newInstance(true, "no.such.Core"));
        // A class that exists but lacks the named method also gives null.
        assertNull(wizard.invokeStaticMethod(true, name, "missing", null));
    }

    @Test
    public void qCookiesAreKeptPerHostAndCleared() {
        // The cookie is kept under the URL's host: another scheme and path on a.example.com find
        // it, and b.example.com does not. A string with no host gives null.
        wizard.setQCookie("http://a.example.com/x", "q=1");
        assertEquals("q=1", wizard.getQCookie("https://a.example.com/other"));
        assertNull(wizard.getQCookie("http://b.example.com/"));
        assertNull(wizard.getQCookie("not a url"));
        wizard.clearCookie(RuntimeEnvironment.getApplication());
        assertNull(wizard.getQCookie("http://a.example.com/x"));
    }

    @Test
    public void base64HasNoLineBreaks() {
        // "hello" encodes to the eight characters aGVsbG8= with no trailing line break; null input
        // gives null.
        assertEquals("aGVsbG8=", wizard.base64Encode("hello".getBytes()));
        assertNull(wizard.base64Encode(null));
    }
}
