package auth;

import jsonannotations.JsonField;

/**
 * Holds the login token string, bound from the JSON field "token".
 */
public class AuthToken {

    @JsonField("token")
    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
