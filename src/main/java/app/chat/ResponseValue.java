package app.chat;

import q1.c_2;

/**
 * Middle wrapper between ChatResponse and the list; getChats reads through it.
 */
public class ResponseValue {
    @c_2("value")
    private ChatListData value;

    public ChatListData getValue() {
        return value;
    }
}
