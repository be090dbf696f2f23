/*
 * Gson-mapped holder of the chatList array, read back through getChatList.
 */
package app.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatListData {
    @SerializedName("chatList")
    private List<ChatMessage> chatList;

    public List<ChatMessage> getChatList() {
        return chatList;
    }
}
