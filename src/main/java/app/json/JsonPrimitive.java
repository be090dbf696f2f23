package app.json;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.LazilyParsedNumber;
import java.util.Objects;

/**
 * A class representing a Json primitive value. A primitive value
 * is either a String, a Number or a Boolean.
 */
public final class JsonPrimitive extends JsonElement {

    /**
     * Holds exactly one of Boolean, Number or String, as set by the three constructors, each of
     * which passes its argument through Objects.requireNonNull.
     */
    private final Object value;

    public JsonPrimitive(Boolean bool) {
        value = Objects.requireNonNull(bool);
    }

    /**
     * Create a primitive containing a number.
     */
    public JsonPrimitive(Number number) {
        value = Objects.requireNonNull(number);
    }

    /**
     * Create a primitive containing a String.
     */
    public JsonPrimitive(String string) {
        value = Objects.requireNonNull(string);
    }

    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        JsonPrimitive other = (JsonPrimitive) obj;
        if (value == null) {
            return other.value == null;
        }

        // Integral types compare by long value, so Integer 1 equals Long 1L and Byte 1.
        if (isIntegral(this) && isIntegral(other)) {
            return getAsNumber().longValue() == other.getAsNumber().longValue();
        }
        // Mixed or floating numbers compare by double, so Integer 1 equals Double 1.0. A String
        // "1" is not a Number here, so it never equals the number 1.
        if (value instanceof Number && other.value instanceof Number) {
            double a = getAsNumber().doubleValue();
            // Two NaN values are treated as equal.
            double b = other.getAsNumber().doubleValue();
            return (a == b) || (Double.isNaN(a) && Double.isNaN(b));
        }
        return value.equals(other.value);
    }

    /**
     * Convenience method to get this element as a boolean.
     *
     * @return the Boolean value if this primitive holds a Boolean; otherwise its String form
     * parsed as a boolean
     */
    public boolean getAsBoolean() {
        // A non-Boolean value is true only when its string form is "true", ignoring case. The
        // number 1 gives false.
        if (isBoolean()) {
            return (Boolean) value;
        } else {
            // Check to see if the value as a String is "true".
            return Boolean.parseBoolean(getAsString());
        }
    }

    /**
     * Convenience method to get this element as a double.
     *
     * @return get this element as a primitive double.
     * @throws NumberFormatException if the value contained is not a valid double.
     */
    public double getAsDouble() {
        return isNumber() ? getAsNumber().doubleValue() : Double.parseDouble(getAsString());
    }

    /**
     * Convenience method to get this element as a integer.
     *
     * @return get this element as a primitive integer.
     * @throws NumberFormatException if the value contained is not a valid int.
     */
    public int getAsInt() {
        // A Number is narrowed by intValue, so Double 2.7 gives 2 rather than throwing. Only a
        // String value can throw here.
        return isNumber() ? getAsNumber().intValue() : Integer.parseInt(getAsString());
    }

    /**
     * Convenience method to get this element as a long.
     *
     * @return get this element as a primitive long.
     * @throws NumberFormatException if the value contained is not a valid long.
     */
    public long getAsLong() {
        return isNumber() ? getAsNumber().longValue() : Long.parseLong(getAsString());
    }

    /**
     * Convenience method to get this element as a {@link Number}.
     *
     * @return get this element as a {@link Number}; a String value is wrapped in a lazily
     * parsed number.
     */
    public Number getAsNumber() {
        // A String value gets a new wrapper on each call.
        return value instanceof String ? new LazilyParsedNumber((String) value) : (Number) value;
    }

    /**
     * Convenience method to get this element as a {@link String}.
     *
     * @return get this element as a {@link String}.
     */
    public String getAsString() {
        // Numbers use their own toString, so Double 1.0 gives "1.0" and Integer 1 gives "1".
        if (isNumber()) {
            return getAsNumber().toString();
        } else if (isBoolean()) {
            return ((Boolean) value).toString();
        } else {
            return (String) value;
        }
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isString() {
        return value instanceof String;
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 31;
        }

        // Integral values hash by their long value, matching equals, so Integer 1 and Long 1L both
        // hash to 1.
        if (isIntegral(this)) {
            long value = getAsNumber().longValue();
            return (int) (value ^ (value >>> 32));
        }
        if (value instanceof Number) {
            // Other numbers hash by the bits of their double value.
            long value = Double.doubleToLongBits(getAsNumber().doubleValue());
            return (int) (value ^ (value >>> 32));
        }
        return value.hashCode();
    }

    /**
     * Returns true if the specified primitive holds an integral number:
     * BigInteger, Long, Integer, Short or Byte.
     */
    private static boolean isIntegral(JsonPrimitive primitive) {
        // Float, Double and any other Number type return false and so compare by double in equals.
        if (primitive.value instanceof Number) {
            Number number = (Number) primitive.value;
            return number instanceof BigInteger
                    || number instanceof Long || number instanceof Integer
                    || number instanceof Short || number instanceof Byte;
        }
        return false;
    }
}
