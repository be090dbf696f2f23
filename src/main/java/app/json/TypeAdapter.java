package app.json;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter<T> {
    /**
     * Writes one JSON value for {@code value}.
     */
    public abstract void write(JsonWriter out, T value) throws IOException;

    /**
     * Reads one JSON value and converts it to a Java object. Returns the converted object.
     */
    public abstract T read(JsonReader in) throws IOException;


    /**
     * Converts {@code value} to a JSON tree.
     *
     * @throws JsonIOException if writing fails
     */
    public final JsonElement toJsonTree(T value) {
        // Writes into an in-memory tree writer. Its IOException is rethrown as the unchecked
        // JsonIOException.
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }


    /**
     * Wraps this type adapter so that {@code null} is written and read as a JSON null
     * without calling this adapter.
     */
    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // A null value never reaches the wrapped adapter's write.
                if (value == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, value);
                }
            }

            @Override
            public T read(JsonReader reader) throws IOException {
                // Only a JSON null token is consumed here. Any other token is left unread for the
                // wrapped adapter.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return TypeAdapter.this.read(reader);
            }
        };
    }
}
