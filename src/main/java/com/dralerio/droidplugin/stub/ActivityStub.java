/*
 * Eighty empty Activity subclasses in ten groups, P0 to P9, with eight classes in each group.
 * Within a group the names run through Standard, SingleTop, SingleTask and SingleInstance, then
 * the same four again with Translucent in front. None adds a member, so each behaves exactly as
 * ActivityStub and Activity do. Only its distinct class name sets it apart, and that name is what
 * a manifest entry points at.
 */
package com.dralerio.droidplugin.stub;

import android.app.Activity;

/**
 * The stub activities that the manifest declares in the ":Plugin<n>" processes, one for each launch
 * mode, opaque and translucent. A clone's activity runs in their place; they have nothing of their
 * own.
 */
public class ActivityStub extends Activity {

    /**
     * The system creates an activity from the class name in its manifest entry. Renaming or
     * removing a class that an entry still names leaves that entry impossible to create.
     */
    public static class P0Standard extends ActivityStub {
    }

    public static class P0SingleTop extends ActivityStub {
    }

    public static class P0SingleTask extends ActivityStub {
    }

    public static class P0SingleInstance extends ActivityStub {
    }

    /**
     * The translucent four differ from the first four in name only; any difference in how they
     * look comes from how they are declared, not from code here.
     */
    public static class P0TranslucentStandard extends ActivityStub {
    }

    public static class P0TranslucentSingleTop extends ActivityStub {
    }

    public static class P0TranslucentSingleTask extends ActivityStub {
    }

    public static class P0TranslucentSingleInstance extends ActivityStub {
    }

    /**
     * The P1 group starts here as a copy of the P0 set under a new prefix. It shares no state with
     * P0, since no stub has fields.
     */
    public static class P1Standard extends ActivityStub {
    }

    public static class P1SingleTop extends ActivityStub {
    }

    public static class P1SingleTask extends ActivityStub {
    }

    public static class P1SingleInstance extends ActivityStub {
    }

    /**
     * As static nested classes, these have binary names such as
     * ActivityStub$P1TranslucentStandard, which is the form a manifest entry or a class lookup
     * must use.
     */
    public static class P1TranslucentStandard extends ActivityStub {
    }

    public static class P1TranslucentSingleTop extends ActivityStub {
    }

    public static class P1TranslucentSingleTask extends ActivityStub {
    }

    public static class P1TranslucentSingleInstance extends ActivityStub {
    }

    public static class P2Standard extends ActivityStub {
    }

    public static class P2SingleTop extends ActivityStub {
    }

    public static class P2SingleTask extends ActivityStub {
    }

    public static class P2SingleInstance extends ActivityStub {
    }

    public static class P2TranslucentStandard extends ActivityStub {
    }

    public static class P2TranslucentSingleTop extends ActivityStub {
    }

    public static class P2TranslucentSingleTask extends ActivityStub {
    }

    public static class P2TranslucentSingleInstance extends ActivityStub {
    }

    /**
     * No stub overrides onCreate or any other callback, so each one runs only Activity's own
     * lifecycle.
     */
    public static class P3Standard extends ActivityStub {
    }

    public static class P3SingleTop extends ActivityStub {
    }

    public static class P3SingleTask extends ActivityStub {
    }

    public static class P3SingleInstance extends ActivityStub {
    }

    public static class P3TranslucentStandard extends ActivityStub {
    }

    public static class P3TranslucentSingleTop extends ActivityStub {
    }

    public static class P3TranslucentSingleTask extends ActivityStub {
    }

    public static class P3TranslucentSingleInstance extends ActivityStub {
    }

    public static class P4Standard extends ActivityStub {
    }

    public static class P4SingleTop extends ActivityStub {
    }

    public static class P4SingleTask extends ActivityStub {
    }

    public static class P4SingleInstance extends ActivityStub {
    }

    public static class P4TranslucentStandard extends ActivityStub {
    }

    public static class P4TranslucentSingleTop extends ActivityStub {
    }

    public static class P4TranslucentSingleTask extends ActivityStub {
    }

    public static class P4TranslucentSingleInstance extends ActivityStub {
    }

    /**
     * From P5 on, the groups keep the same order of eight, so a name's place in its group matches
     * the place of its namesake in P0.
     */
    public static class P5Standard extends ActivityStub {
    }

    public static class P5SingleTop extends ActivityStub {
    }

    public static class P5SingleTask extends ActivityStub {
    }

    public static class P5SingleInstance extends ActivityStub {
    }

    public static class P5TranslucentStandard extends ActivityStub {
    }

    public static class P5TranslucentSingleTop extends ActivityStub {
    }

    public static class P5TranslucentSingleTask extends ActivityStub {
    }

    public static class P5TranslucentSingleInstance extends ActivityStub {
    }

    /**
     * Because no group has a member of its own, anything added to ActivityStub reaches all eighty
     * classes at once.
     */
    public static class P6Standard extends ActivityStub {
    }

    public static class P6SingleTop extends ActivityStub {
    }

    public static class P6SingleTask extends ActivityStub {
    }

    public static class P6SingleInstance extends ActivityStub {
    }

    public static class P6TranslucentStandard extends ActivityStub {
    }

    public static class P6TranslucentSingleTop extends ActivityStub {
    }

    public static class P6TranslucentSingleTask extends ActivityStub {
    }

    public static class P6TranslucentSingleInstance extends ActivityStub {
    }

    public static class P7Standard extends ActivityStub {
    }

    public static class P7SingleTop extends ActivityStub {
    }

    public static class P7SingleTask extends ActivityStub {
    }

    public static class P7SingleInstance extends ActivityStub {
    }

    public static class P7TranslucentStandard extends ActivityStub {
    }

    public static class P7TranslucentSingleTop extends ActivityStub {
    }

    public static class P7TranslucentSingleTask extends ActivityStub {
    }

    public static class P7TranslucentSingleInstance extends ActivityStub {
    }

    /**
     * A stub class with the same name in another group is a separate class, so each needs its own
     * manifest entry.
     */
    public static class P8Standard extends ActivityStub {
    }

    public static class P8SingleTop extends ActivityStub {
    }

    public static class P8SingleTask extends ActivityStub {
    }

    public static class P8SingleInstance extends ActivityStub {
    }

    public static class P8TranslucentStandard extends ActivityStub {
    }

    public static class P8TranslucentSingleTop extends ActivityStub {
    }

    public static class P8TranslucentSingleTask extends ActivityStub {
    }

    public static class P8TranslucentSingleInstance extends ActivityStub {
    }

    public static class P9Standard extends ActivityStub {
    }

    public static class P9SingleTop extends ActivityStub {
    }

    public static class P9SingleTask extends ActivityStub {
    }

    public static class P9SingleInstance extends ActivityStub {
    }

    public static class P9TranslucentStandard extends ActivityStub {
    }

    public static class P9TranslucentSingleTop extends ActivityStub {
    }

    public static class P9TranslucentSingleTask extends ActivityStub {
    }

    /**
     * This closes the tenth group and the set of eighty.
     */
    public static class P9TranslucentSingleInstance extends ActivityStub {
    }
}
