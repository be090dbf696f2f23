/*
 * Eagerly created singleton holding one ObjectCache as its slf4j logger factory; getClassName
 * returns ObjectCache's fully qualified class name. The private constructor leaves getInstance as
 * the only access.
 */
package app.sdk;

public class Sdk {

    private static final Sdk instance = new Sdk();
    public static String version = "1.6.99";
    private static final String className = ObjectCache.class.getName();
    private final org.slf4j.ILoggerFactory provider = new ObjectCache();

    private Sdk() {
    }

    public static final Sdk getInstance() {
        return instance;
    }

    public org.slf4j.ILoggerFactory getProvider() {
        return provider;
    }

    public String getClassName() {
        return className;
    }
}
