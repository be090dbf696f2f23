package app.sdk;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ObjectCache implements org.slf4j.ILoggerFactory {

    ConcurrentMap<String, org.slf4j.Logger> cache = new ConcurrentHashMap<String, org.slf4j.Logger>();

    public ObjectCache() {
        AndroidLogger.lazyInit();
    }

    @Override
    public org.slf4j.Logger getLogger(String contextName) {
        org.slf4j.Logger context = cache.get(contextName);
        if (context != null) {
            return context;
        }
        org.slf4j.Logger value = new AndroidLogger(contextName);
        // When two threads miss at once, putIfAbsent keeps the first stored value. Every caller
        // gets that instance, and the other new AndroidLogger is dropped.
        context = cache.putIfAbsent(contextName, value);
        if (context == null) {
            context = value;
        }
        return context;
    }
}
