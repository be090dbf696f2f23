/*
 * Top-level login reply parsed by Gson. LoginRequest treats errorCode "0" as success and reads the
 * account from response.value; otherwise it reports message together with errorCode.
 */
package app.login;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResponseData getResponse() {
        return response;
    }

    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("response")
    private ResponseData response;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private boolean success;
}
