/*
 * One chat message as Gson maps it from the chat list JSON, with each field bound to its key; keys
 * absent from the JSON leave null, 0 or false. Only some fields have getters, and markSeen is the
 * one mutator.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {
    @SerializedName("content")
    private String content;
    @SerializedName("contentType")
    private int contentType;
    @SerializedName("createdDate")
    private String createdDate;
    @SerializedName("createdTime")
    private String createdTime;
    @SerializedName("seenDate")
    private String seenDate;
    @SerializedName("seenTime")
    private String seenTime;
    @SerializedName("isSeen")
    private boolean isSeen;
    @SerializedName("senderType")
    private int senderType;
    @SerializedName("senderTypeText")
    private String senderTypeText;
    @SerializedName("chatContentTypeText")
    private String chatContentTypeText;
    @SerializedName("id")
    private String id;

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getId() {
        return id;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public int getSenderType() {
        return senderType;
    }

    /**
     * Sets only this object's isSeen flag; seenDate and seenTime stay as parsed.
     */
    public void markSeen() {
        isSeen = true;
    }
}
