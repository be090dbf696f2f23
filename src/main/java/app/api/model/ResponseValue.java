/*
 * Gson model for the "value" object; getValueId throws when value is absent.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class ResponseValue {
    @SerializedName(value = "value")
    private ResponseId value;

    public String getValueId(){
        return value.getId();
    };
}
