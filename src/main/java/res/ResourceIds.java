/*
 * Exposes one int constant, set once in the static initializer.
 */
package res;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131755043;
    }
}
