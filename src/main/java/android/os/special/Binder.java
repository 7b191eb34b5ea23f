package android.os.special;

/**
 * The caller of the binder call that runs on this thread, as the framework's own Binder tells it.
 */
public final class Binder {

    public static int getCallingPid() {
        return android.os.Binder.getCallingPid();
    }
}
