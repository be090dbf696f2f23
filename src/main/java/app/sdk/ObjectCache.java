package app.sdk;

import app.sdk.b_2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ObjectCache implements x4.a_2 {

    //// FIELDS
    ConcurrentMap<String, x4.b_2> cache = new ConcurrentHashMap<String, x4.b_2>();

    //// CONSTRUCTOR
    public ObjectCache() {
        b_2.o();
    }

    //// PUBLIC METHODS
    @Override
    public x4.b_2 a(String contextName) {
        x4.b_2 context = cache.get(contextName);
        if (context != null) {
            return context;
        }
        x4.b_2 value = new b_2(contextName);
        // When two threads miss at once, putIfAbsent keeps the first stored value. Every caller
        // gets that instance, and the other new b_2 is dropped.
        context = cache.putIfAbsent(contextName, value);
        if (context == null) {
            context = value;
        }
        return context;
    }
}
