package auth;

import jsonannotations.JsonField;

/**
 * Envelope for the login reply. The token sits under response.value.
 */
public class LoginResponse {

    @JsonField("success")
    private boolean success;

    @JsonField("message")
    private String message;

    @JsonField("response")
    private TokenResponse response;

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when the reply has no "response" object.
     */
    public AuthToken getAuthToken() {
        return this.response.getValue();
    }

    public boolean isSuccess() {
        return success;
    }

}
