package com.bravotro.base.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A failed request: either a message the server sent (with its error code), or a local or
 * transport failure, which keeps the HTTP response when there was one.
 */
public class ApiError extends VolleyError {

    private String errorCode;
    private boolean serverMessage;

    public ApiError(String message) {
        super(message);
    }

    public ApiError(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
        this.serverMessage = true;
    }

    private ApiError(VolleyError error) {
        super(error.networkResponse);
        initCause(error);
    }

    /**
     * The error itself when it already is an ApiError, otherwise a new one with its response and
     * message.
     */
    public static ApiError from(VolleyError error) {
        if (error instanceof ApiError) {
            return (ApiError) error;
        }
        if (error == null) {
            return new ApiError((String) null);
        }
        return new ApiError(error);
    }

    @Override
    public String getMessage() {
        if (super.getMessage() == null && getCause() != null) {
            return getCause().getMessage();
        }
        return super.getMessage();
    }

    public NetworkResponse getResponse() {
        return networkResponse;
    }

    public boolean hasServerMessage() {
        return serverMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
