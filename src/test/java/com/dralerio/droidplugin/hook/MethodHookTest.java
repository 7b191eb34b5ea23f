/*
 * Tests the order in which MethodHook.invoke calls the hook and the real method. beforeInvoke runs
 * first, and when it returns true the real method is skipped. afterInvoke then runs with the real
 * result, or null if the call was skipped. A result set with setResult replaces the value that
 * invoke returns. The shared calls list records each step.
 */
package com.dralerio.droidplugin.hook;

import static org.junit.Assert.assertEquals;

import com.dralerio.droidplugin.hook.BaseHookHandle.MethodHook;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MethodHookTest {

    private final List<String> calls = new ArrayList<String>();

    public String real(String s) {
        calls.add("real");
        return "real:" + s;
    }

    /**
     * Builds a hook whose beforeInvoke returns skip and whose afterInvoke sets hookedResult when
     * one is given, then invokes real("x") through it on this instance.
     */
    private Object call(final boolean skip, final Object hookedResult) throws Exception {
        MethodHook hook = new MethodHook(null) {
            @Override
            protected boolean beforeInvoke(Object receiver, Method method, Object[] args) {
                calls.add("before");
                return skip;
            }

            @Override
            protected void afterInvoke(Object receiver, Method method, Object[] args, Object result) {
                calls.add("after:" + result);
                if (hookedResult != null) {
                    setResult(hookedResult);
                }
            }
        };
        Method real = getClass().getMethod("real", String.class);
        return hook.invoke(this, real, new Object[] { "x" });
    }

    @Test
    public void skippedCallRunsAfterInvokeAndReturnsTheSetResult() throws Exception {
        assertEquals("hooked", call(true, "hooked"));
        // A skipped call never reaches real, so afterInvoke sees a null result.
        assertEquals(Arrays.asList("before", "after:null"), calls);
    }

    @Test
    public void realCallResultIsReturnedUnlessOneIsSet() throws Exception {
        assertEquals("real:x", call(false, null));
        assertEquals("hooked", call(false, "hooked"));
        // Both calls append to the same list; afterInvoke sees the real result even when a
        // different one is then set.
        assertEquals(Arrays.asList("before", "real", "after:real:x", "before", "real", "after:real:x"), calls);
    }
}
