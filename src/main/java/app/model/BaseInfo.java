/*
 * One key/value string pair from the sign requirement's base info list, filled by Gson.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class BaseInfo {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
