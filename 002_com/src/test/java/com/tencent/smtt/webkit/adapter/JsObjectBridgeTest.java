/*
 * Plain JUnit tests of JsObjectBridge, which answers each invoke with a JSON object. The answer
 * holds a result under v, a returned object's handle and method names under h and m, or an error
 * text under e. Here the one added object is reached as handle 0. Arguments arrive as a JSON array
 * string, are matched to a public method by name and count, and are converted to its parameter
 * types.
 */
package com.tencent.smtt.webkit.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Pages reach every public method of an added object, and objects it returns, through one marked entry point. */
public class JsObjectBridgeTest {
    public static class Api {
        public int add(int a, int b) {
            return a + b;
        }

        public String greet(String who) {
            return "hello " + who;
        }

        /**
         * The one- and two-argument greet overloads are told apart by how many arguments the call
         * sends.
         */
        public String greet(String who, boolean loud) {
            return loud ? "HELLO " + who : "hello " + who;
        }

        public Sub sub() {
            return new Sub();
        }

        public void fail() {
            throw new IllegalStateException("broken");
        }

        /**
         * Static, so the bridge refuses it even though it is public.
         */
        public static String secret() {
            return "static";
        }
    }

    /**
     * Reached only through the handle that sub() gives back.
     */
    public static class Sub {
        public long twice(long x) {
            return 2 * x;
        }
    }

    private final JsObjectBridge bridge = new JsObjectBridge();

    @Test
    public void methodsAreCalledByNameWithJsonArguments() throws Exception {
        bridge.add("mtt", new Api());
        // [1,2] goes to add(int, int), and the sum comes back under v.
        assertEquals(3, new JSONObject(bridge.invoke(0, "add", "[1,2]")).getInt("v"));
        assertEquals("hello you", new JSONObject(bridge.invoke(0, "greet", "[\"you\"]")).getString("v"));
        assertEquals("HELLO you", new JSONObject(bridge.invoke(0, "greet", "[\"you\",true]")).getString("v"));
        // A number where a string is taken is passed as its text.
        assertEquals("hello 7", new JSONObject(bridge.invoke(0, "greet", "[7]")).getString("v"));
    }

    @Test
    public void returnedObjectsGetTheirOwnHandle() throws Exception {
        bridge.add("mtt", new Api());
        JSONObject answer = new JSONObject(bridge.invoke(0, "sub", "[]"));
        // A returned object is not sent as a value: it gets a new handle under h and its public
        // method list under m, here only twice.
        int handle = answer.getInt("h");
        assertEquals("[\"twice\"]", answer.getJSONArray("m").toString());
        // 21 arrives as a long for twice(long), giving 2 * 21 = 42.
        assertEquals(42L, new JSONObject(bridge.invoke(handle, "twice", "[21]")).getLong("v"));
    }

    @Test
    public void objectAndStaticMethodsAndBadCallsAreErrors() throws Exception {
        bridge.add("mtt", new Api());
        // getClass, inherited from Object, is refused. So are the static secret, a string where an
        // int is taken, and handle 5, which was never given out.
        assertTrue(new JSONObject(bridge.invoke(0, "getClass", "[]")).has("e"));
        assertTrue(new JSONObject(bridge.invoke(0, "secret", "[]")).has("e"));
        assertTrue(new JSONObject(bridge.invoke(0, "add", "[\"x\",1]")).has("e"));
        assertTrue(new JSONObject(bridge.invoke(5, "add", "[1,2]")).has("e"));
        // A thrown exception is answered with its toString text: class name, then message.
        assertEquals("java.lang.IllegalStateException: broken", new JSONObject(bridge.invoke(0, "fail", "[]")).getString("e"));
    }

    @Test
    public void theScriptDefinesEachNamedObjectWithItsMethods() {
        bridge.add("mtt", new Api());
        String script = bridge.script();
        // The script gives each object its handle and method names, in alphabetical order. greet
        // appears once despite its two overloads, and secret, being static, is left out.
        assertTrue(script, script.contains("window[\"mtt\"]=w(0,[\"add\",\"fail\",\"greet\",\"sub\"])"));
        bridge.remove("mtt");
        assertTrue(bridge.isEmpty());
        // Once the only object is removed, the bridge is empty and the script no longer names it.
        assertTrue(!bridge.script().contains("mtt"));
    }
}
