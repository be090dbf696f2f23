package app.login;

import q1.c_2;

/**
 * Wraps ResultCode; LoginResponse.getValue unwraps it for LoginTask.
 */
public class ResultValue {
    @c_2("value")
    private ResultCode value;

    public ResultCode getValue() {
        return value;
    }
}
