/*
 * Holds a handle on ContextImpl's mBasePackageName field, looked up once when the class loads.
 */
package reflection.android.app;

import reflection.FieldRef;

public final class ContextImplRef {

    public static final FieldRef mBasePackageName = new FieldRef("android.app.ContextImpl", "mBasePackageName");
}
