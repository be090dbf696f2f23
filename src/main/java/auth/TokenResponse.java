package auth;

import jsonannotations.JsonField;

/**
 * Wraps the "value" object that holds the token in a login reply.
 */
public class TokenResponse {

    @JsonField("value")
    private AuthToken value;

    public AuthToken getValue(){
        return value;
    }

}
