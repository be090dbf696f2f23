/*
 * Holds the token string that the login reply yields; Gson fills it from the JSON key token.
 */
package auth;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("token")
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
