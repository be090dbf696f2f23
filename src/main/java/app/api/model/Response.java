package app.api.model;

import q1.c_2;

public class Response {
    @c_2(value = "success")
    private boolean success;

    @c_2(value = "errorCode")
    private String errorCode;

    @c_2(value = "message")
    private String message;

    @c_2(value = "response")
    private ResponseValue response;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when the JSON has no response object. The loader's catch turns
     * this into onError.
     */
    public String getResponseId() {
        return response.getValueId();
    }
}
