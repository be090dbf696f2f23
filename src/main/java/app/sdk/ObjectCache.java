package app.sdk;

import app.sdk.b_2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ObjectCache implements org.slf4j.ILoggerFactory {

    ConcurrentMap<String, org.slf4j.Logger> cache = new ConcurrentHashMap<String, org.slf4j.Logger>();

    public ObjectCache() {
        b_2.lazyInit();
    }

    @Override
    public org.slf4j.Logger getLogger(String contextName) {
        org.slf4j.Logger context = cache.get(contextName);
        if (context != null) {
            return context;
        }
        org.slf4j.Logger value = new b_2(contextName);
        // When two threads miss at once, putIfAbsent keeps the first stored value. Every caller
        // gets that instance, and the other new b_2 is dropped.
        context = cache.putIfAbsent(contextName, value);
        if (context == null) {
            context = value;
        }
        return context;
    }
}
