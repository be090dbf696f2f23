/*
 * Gson envelope for a server reply: an error code, a message, a success flag and a ValueContainer
 * payload, which SignRequirementRequester reads once errorCode is "0".
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("response")
    private ValueContainer response;
    @SerializedName("success")
    private boolean success;

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getMessage() {
        return this.message;
    }

    public ValueContainer getResponse() {
        return this.response;
    }
}
