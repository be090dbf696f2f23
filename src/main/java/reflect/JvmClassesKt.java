/*
 * Converts between Kotlin KClass references and Java Class objects in both directions. Each method
 * first rejects a null receiver through Intrinsics. It then either reads the Java class out of the
 * KClass or asks Reflection for the KClass.
 */
package reflect;

import kotlin.reflect.KClass;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public final class JvmClassesKt {
    public static final <T> Class<T> getJavaClass(KClass<T> kClass) {
        // A null argument throws here, named <this>, the label Kotlin uses for an extension
        // receiver.
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        // Works only for KClass implementations that are a ClassBasedDeclarationContainer; any
        // other throws ClassCastException.
        return (Class<T>) ((ClassBasedDeclarationContainer) kClass).getJClass();
    }

    public static final <T> Class<T> getJavaObjectType(KClass<T> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class<T> cls = (Class<T>) ((ClassBasedDeclarationContainer) kClass).getJClass();
        // Primitive classes are resolved by name, e.g. the KClass for int yields Integer.class
        // instead of int.class; non-primitive classes pass through unchanged.
        if (cls.isPrimitive()) {
            // map the primitive type to its boxed class
            switch (cls.getName()) {
                case "double":
                    return (Class<T>) Double.class;
                case "int":
                    return (Class<T>) Integer.class;
                case "byte":
                    return (Class<T>) Byte.class;
                case "char":
                    return (Class<T>) Character.class;
                case "long":
                    return (Class<T>) Long.class;
                case "void":
                    return (Class<T>) Void.class;
                case "boolean":
                    return (Class<T>) Boolean.class;
                case "float":
                    return (Class<T>) Float.class;
                case "short":
                    return (Class<T>) Short.class;
                default:
                    return cls;
            }
        }
        return cls;
    }

    /**
     * Maps a Java class back to its reference through Reflection.getOrCreateKotlinClass.
     */
    public static final <T> KClass<T> getKotlinClass(Class<T> jClass) {
        Intrinsics.checkNotNullParameter(jClass, "<this>");
        return Reflection.getOrCreateKotlinClass(jClass);
    }
}
