package app.sdk;

/**
 * Eagerly created singleton holding one ObjectCache provider for all callers.
 */
public class Sdk {

    //// FIELDS
    private static final Sdk instance = new Sdk();
    public static String version = "1.6.99";
    /**
     * Holds the name of ObjectCache, not Sdk.
     */
    private static final String className = ObjectCache.class.getName();
    private final x4.a_2 provider = new ObjectCache();

    //// CONSTRUCTOR
    private Sdk() {
    }

    //// PUBLIC METHODS
    public static final Sdk getInstance() {
        return instance;
    }

    public x4.a_2 getProvider() {
        return provider;
    }

    public String getClassName() {
        return className;
    }
}
