package reflection.android.app;

import reflection.FieldRef;

/** ContextImpl's fields from API 19 on. */
public final class ContextImplKitkatRef {

    public static final FieldRef mOpPackageName = new FieldRef("android.app.ContextImpl", "mOpPackageName");
}
