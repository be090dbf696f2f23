/*
 * Gson model of a reply shaped {"errorCode", "message", "response": {"value": {"id"}}};
 * MessageDeleter reads errorCode, message and the nested id.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "errorCode")
    private String errorCode;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "response")
    private ResponseValue response;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when response is absent.
     */
    public String getResponseId() {
        return response.getValueId();
    }
}
