/*
 * Nested response object of the login reply, carrying the token under value.
 */
package auth;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("value")
    private AuthToken value;

    public AuthToken getValue(){
        return value;
    }

}
