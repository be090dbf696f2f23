/*
 * Exposes one fixed attribute resource id as a static constant.
 */
package app.theme;

public final class ThemeResources {

    /**
     * Attribute resource id.
     */
    public static final int themeStyle;

    static {
        themeStyle = 2130969368;
    }
}
