package reflection;

import java.lang.reflect.Field;

/**
 * One hidden field of a framework class, looked up once. A field that is not there leaves the
 * reference empty, and setting it then does nothing.
 */
public final class FieldRef {

    private final Field field;

    public FieldRef(String className, String fieldName) {
        Field found = null;
        try {
            found = Class.forName(className).getDeclaredField(fieldName);
            found.setAccessible(true);
        } catch (Throwable ignored) {
        }
        this.field = found;
    }

    public void set(Object receiver, Object value) {
        if (field == null) {
            return;
        }
        try {
            field.set(receiver, value);
        } catch (IllegalAccessException | IllegalArgumentException ignored) {
        }
    }
}
