/*
 * Gson wrapper whose "value" key holds the SignInfo payload of an ApiResponse.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ValueContainer {
    @SerializedName("value")
    private SignInfo signRequirement;

    public SignInfo getValue() {
        return this.signRequirement;
    }
}
