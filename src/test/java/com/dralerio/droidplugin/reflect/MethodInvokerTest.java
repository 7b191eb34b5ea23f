/*
 * Checks how MethodInvoker.invoke picks a method from its name and argument values. It must reach
 * Base's private name(String, int) through a Target, let null fill any non-primitive parameter and
 * let a boxed Integer fill an int. When given explicit parameter types, it must select that exact
 * method.
 */
package com.dralerio.droidplugin.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MethodInvokerTest {

    static class Base {
        private String name(String s, int n) {
            return "prim:" + s + n;
        }
    }

    static class Target extends Base {
        public String name(Integer n) {
            return "boxed:" + n;
        }
    }

    @Test
    public void findsTheMethodWhoseParametersTakeTheArguments() throws Exception {
        Target target = new Target();
        assertEquals("prim:a3", MethodInvoker.invoke(target, "name", "a", 3));
        assertEquals("prim:null3", MethodInvoker.invoke(target, "name", null, 3));
        assertEquals("boxed:null", MethodInvoker.invoke(target, "name", (Object) null));
        assertEquals("prim:b4", MethodInvoker.invoke(target, "name",
                new Class[] { String.class, int.class }, new Object[] { "b", 4 }));
    }

    @Test
    public void noFittingMethodIsNoSuchMethod() throws Exception {
        // Each set must fail: null cannot fill the int, "b" cannot fill the int, and no name
        // method takes three arguments.
        for (Object[] args : new Object[][] { { "a", null }, { "a", "b" }, { 1, 2, 3 } }) {
            try {
                MethodInvoker.invoke(new Target(), "name", args);
                fail();
            } catch (NoSuchMethodException expected) {
            }
        }
    }
}
