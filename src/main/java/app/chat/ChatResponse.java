package app.chat;

import q1.c_2;

import java.util.List;

/**
 * Envelope around the chat list: error code, message and success flag.
 */
public class ChatResponse {
    @c_2("response")
    private ResponseValue response;
    @c_2("message")
    private String message;
    @c_2("errorCode")
    private String errorCode;
    @c_2("success")
    private boolean success;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when response or its value is absent.
     */
    public List<ChatMessage> getChats() {
        return response.getValue().getChatList();
    }
}
