package app.chat;

import q1.c_2;

/**
 * Chat message as read from the chat list reply; each field carries the key named in its
 * annotation. Dates and times stay as strings.
 */
public class ChatMessage {
    @c_2("content")
    private String content;
    @c_2("contentType")
    private int contentType;
    @c_2("createdDate")
    private String createdDate;
    @c_2("createdTime")
    private String createdTime;
    @c_2("seenDate")
    private String seenDate;
    @c_2("seenTime")
    private String seenTime;
    @c_2("isSeen")
    private boolean isSeen;
    @c_2("senderType")
    private int senderType;
    @c_2("senderTypeText")
    private String senderTypeText;
    @c_2("chatContentTypeText")
    private String chatContentTypeText;
    @c_2("id")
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
     * Sets only the local flag; seenDate and seenTime are left unchanged.
     */
    public void markSeen() {
        isSeen = true;
    }
}
