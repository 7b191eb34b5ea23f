/*
 * Gives reflective access to the mPackageName field of Android's ContentResolver.
 */
package reflection.android.content;

import reflection.FieldRef;

public final class ContentResolverRef {

    public static final FieldRef mPackageName = new FieldRef("android.content.ContentResolver", "mPackageName");
}
