package app.login;

import q1.c_2;

public class LoginResponse {
    @c_2("success")
    private boolean success;

    @c_2("errorCode")
    private String errorCode;

    @c_2("message")
    private String message;

    @c_2("response")
    private ResultValue response;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when response is null; LoginTask reports that through onError.
     */
    public ResultCode getValue() {
        return response.getValue();
    }
}
