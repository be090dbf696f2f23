/*
 * Gson model of the login reply: success flag, errorCode, message and a nested response object
 * whose ResultCode getValue unwraps.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("success")
    private boolean success;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("response")
    private ResultValue response;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultCode getValue() {
        return response.getValue();
    }
}
