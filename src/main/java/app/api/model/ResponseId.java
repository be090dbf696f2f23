/*
 * Gson model holding the "id" string found under response.value.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class ResponseId {
    @SerializedName(value = "id")
    private String id;

    public String getId(){
        return id;
    };
}
