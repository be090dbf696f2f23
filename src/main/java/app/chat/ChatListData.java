package app.chat;

import q1.c_2;

import java.util.List;

/**
 * Innermost wrapper; getChatList returns the list as stored.
 */
public class ChatListData {
    @c_2("chatList")
    private List<ChatMessage> chatList;

    public List<ChatMessage> getChatList() {
        return chatList;
    }
}
