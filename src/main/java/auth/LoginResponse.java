/*
 * Gson model of the login reply: a success flag, a message and a wrapped token.
 */
package auth;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("response")
    private TokenResponse response;

    public String getMessage() {
        return message;
    }

    /**
     * Throws when the reply has no response object; LoginApi's catch turns that into onError.
     */
    public AuthToken getAuthToken() {
        return this.response.getValue();
    }

    public boolean isSuccess() {
        return success;
    }

}
