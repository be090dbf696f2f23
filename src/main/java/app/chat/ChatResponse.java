/*
 * Top-level envelope of the chat reply: message and errorCode give the status, and the list is
 * nested under response.value.chatList.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatResponse {
    @SerializedName("response")
    private ResponseValue response;
    @SerializedName("message")
    private String message;
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("success")
    private boolean success;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Throws NullPointerException when response or value is missing.
     */
    public List<ChatMessage> getChats() {
        return response.getValue().getChatList();
    }
}
