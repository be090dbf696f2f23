package app.login;

import q1.c_2;

/**
 * The code handed to LoginCallback.onSuccess after a successful login.
 */
public class ResultCode {
    @c_2("code")
    private String code;

    public String getCode() {
        return code;
    }
}
